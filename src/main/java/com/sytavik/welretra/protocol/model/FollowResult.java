package com.sytavik.welretra.protocol.model;

public class FollowResult {
    public long userid;
    public long targetuserid;
    public int relationtype;
    public boolean isfollow;
    public int applystatus;
    /** Set on results built for an unfollow, whose entry is removed rather than saved. */
    public transient boolean cancelFollowResult;
}
