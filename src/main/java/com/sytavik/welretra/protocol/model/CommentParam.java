/*
 * Carries a single commentid, which is zero when left unset.
 */
package com.sytavik.welretra.protocol.model;

public class CommentParam {
    public long commentid;
}
