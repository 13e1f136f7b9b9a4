/*
 * Wraps a single long postid, zero until assigned, with no methods.
 */
package com.sytavik.welretra.protocol.model;

public class PostIdParam {
    public long postid;
}
