/*
 * Holds a postid and a posteruserid; the empty constructor leaves both at zero, the other sets
 * both.
 */
package com.sytavik.welretra.protocol.model;

public class PostBriefInfo {
    public long postid;
    public long posteruserid;

    public PostBriefInfo() {
    }

    public PostBriefInfo(long postid, long posteruserid) {
        this.postid = postid;
        this.posteruserid = posteruserid;
    }
}
