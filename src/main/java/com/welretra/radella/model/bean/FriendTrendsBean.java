/*
 * Describes one activity by a friend on a post: what happened, who did it, the post, an id and a
 * creation time. Being Serializable, it can be written out whole, which requires its user, post
 * and type fields to be serializable as well.
 */
package com.welretra.radella.model.bean;

import java.io.Serializable;

public class FriendTrendsBean implements Serializable{

    /**
     * Reuses the activity type declared in OperateRecordBean.
     */
    private OperateRecordBean.PostActivityType type;
    private UserInfoBean friend;
    private PostBeanResult post;
    private String id;
    private long createdAt;



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public UserInfoBean getFriend() {
        return friend;
    }

    public void setFriend(UserInfoBean friend) {
        this.friend = friend;
    }

    public PostBeanResult getPost() {
        return post;
    }

    public void setPost(PostBeanResult post) {
        this.post = post;
    }

    public OperateRecordBean.PostActivityType getType() {
        return type;
    }

    public void setType(OperateRecordBean.PostActivityType type) {
        this.type = type;
    }
}
