package com.welretra.radella.model.bean;

import com.welretra.radella.RadellaApplication;

/**
 * Request body for a comment. Poster, post and targetComment hold full resource URLs, not raw ids.
 */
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

    public void setPoster(String identityId) {
        // setPoster("7") stores apiBaseUrl + "/identities/7". Passing a URL instead of an id would
        // prefix it twice.
        this.poster = RadellaApplication.apiBaseUrl + "/identities/" + identityId;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String postId) {
        // A null id becomes "/posts/null" through string concatenation.
        this.post = RadellaApplication.apiBaseUrl + "/posts/" + postId;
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
        this.targetComment = RadellaApplication.apiBaseUrl + "/comments/" + targetComment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
