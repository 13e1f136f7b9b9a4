/*
 * Follow or unfollow request for a target user; type is FOLLOW (1) or UN_FOLLOW (-1), and follow
 * builds the first.
 */
package com.sytavik.welretra.protocol.model;

public class FollowParam {
    public static final int FOLLOW = 1;
    public static final int UN_FOLLOW = -1;

    public long targetuserid;
    public int type;

    public static FollowParam follow(long userid) {
        FollowParam param = new FollowParam();
        param.targetuserid = userid;
        param.type = FOLLOW;
        return param;
    }

    public FollowParam(long targetuserid, int type) {
        this.targetuserid = targetuserid;
        this.type = type;
    }

    /**
     * True only for -1; a no-argument instance has type 0, which is neither.
     */
    public boolean isUnFollow() {
        return type == UN_FOLLOW;
    }

    public FollowParam() {
    }

}
