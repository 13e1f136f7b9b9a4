/*
 * Shared-post entry that exposes postid through HasPostId as a boxed Long, never null.
 */
package com.sytavik.welretra.protocol.model;

import app.link.HasPostId;

public class FollowingPostBrief implements HasPostId{
    public long postid;
    public long shareuserid;
    public String shareusernickname; // 分享者的昵称
    public long createtime; // 生成时间

    @Override
    public Long getPostId() {
        return postid;
    }
}
