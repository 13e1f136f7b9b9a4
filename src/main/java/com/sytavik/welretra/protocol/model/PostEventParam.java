package com.sytavik.welretra.protocol.model;

public class PostEventParam {
    public int eventtype;
    public long targetpostid;
    public long targetuserid;
    public long targetcommentid;
    public String targetcommentcontent;
    public String targetcommentrecontent;
    public long targetcommentuserid;

    public PostEventParam() {
    }

    /** An event of the given type on the post and its poster. */
    public PostEventParam(int eventtype, Post post) {
        this.eventtype = eventtype;
        this.targetpostid = post.postId;
        this.targetuserid = post.posterUserId;
    }
}
