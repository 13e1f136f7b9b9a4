/*
 * Same two fields as PostBriefInfo, postid and posteruserid, with matching empty and two-argument
 * constructors.
 */
package com.sytavik.welretra.protocol.model;

public class PostDetailParam {
    public long postid;
    public long posteruserid;

    public PostDetailParam() {
    }

    public PostDetailParam(long postid, long posteruserid) {
        this.postid = postid;
        this.posteruserid = posteruserid;
    }
}
