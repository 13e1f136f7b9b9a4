/*
 * Carries the fields of a comment to send, storing poster, post and target comment as full URLs
 * under ApiService2.BASE_URL rather than as bare ids.
 */
package com.welretra.radella.model.bean;

import com.welretra.radella.model.api.ApiService2;

public class CommentBeanRequest {
    private String id;
    private String content;
    private String poster;
    private String post;
    private long createdAt;
    private String targetComment;


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPoster() {
        return poster;
    }

    /**
     * Same URL building as setPost, under /identities/.
     */
    public void setPoster(String identityId) {
        this.poster = ApiService2.BASE_URL + "/identities/" + identityId;
    }

    public String getPost() {
        return post;
    }

    /**
     * Takes a bare id: setPost("42") stores BASE_URL + "/posts/42", so a value read back from
     * getPost would gain the prefix twice.
     */
    public void setPost(String postId) {
        this.post = ApiService2.BASE_URL + "/posts/" + postId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getTargetComment() {
        return targetComment;
    }

    public void setTargetComment(String targetComment) {
        this.targetComment = ApiService2.BASE_URL + "/comments/" + targetComment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
