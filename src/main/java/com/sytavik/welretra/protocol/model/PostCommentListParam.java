/*
 * A postid plus pageindex and pagesize ints, all zero by default.
 */
package com.sytavik.welretra.protocol.model;

public class PostCommentListParam {
    public long postid;
    public int pageindex;
    public int pagesize;
}
