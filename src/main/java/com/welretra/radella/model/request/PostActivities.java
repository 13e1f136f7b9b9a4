/*
 * Request body whose setters turn raw ids into resource URLs under ApiService2.BASE_URL. For
 * example, setPost("42") stores BASE_URL + "/posts/42" and setType(3) stores BASE_URL +
 * "/activityTypes/3". Getters return these full URLs, not the raw input.
 */
package com.welretra.radella.model.request;

import com.welretra.radella.cache.DbManager;
import com.welretra.radella.model.api.ApiService2;

public class PostActivities {
    private String post;
    /**
     * Built when the object is constructed, from the user id DbManager returns at that moment.
     * setIdentity replaces it without adding any prefix.
     */
    private String identity = ApiService2.BASE_URL + "/identities/" + DbManager.getUserId();
    private String type;
    private String comment = "";

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = ApiService2.BASE_URL + "/posts/" + post;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getType() {
        return type;
    }

    public void setType(int type) {
        this.type = ApiService2.BASE_URL + "/activityTypes/" + type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
