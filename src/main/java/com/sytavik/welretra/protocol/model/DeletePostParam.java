/*
 * Carries a post id together with the poster's user id.
 */
package com.sytavik.welretra.protocol.model;

public class DeletePostParam {
    public long postid;
    public long posteruserid;
}
