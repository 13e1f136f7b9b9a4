package com.sytavik.welretra.protocol.model;

public class PostEventParam {
    public int eventtype;
    public long targetpostid;
    public long targetuserid;
    public long targetcommentid;
    public String targetcommentcontent;
    public String targetcommentrecontent;
    public long targetcommentuserid;
}
