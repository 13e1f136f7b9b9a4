/*
 * Builds a forward request in which each referenced identity, post and channel is stored as a full
 * resource URL rather than a bare id. Each setter for those fields prepends ApiService2.BASE_URL
 * and the matching path, so the getters return the URL form. Content and the notify lists are
 * stored as given.
 */
package com.welretra.radella.model.bean;

import android.text.TextUtils;

import com.welretra.radella.model.api.ApiService2;

import java.util.ArrayList;

public class ForwardBean {
    private String poster;
    private String forwardedPost;
    private String forwardedIdentity;
    private String content;
    private String channel;
    private ArrayList<Integer> notify;
    private ArrayList<Integer> notifyOrder;

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        // For example, setPoster("42") stores BASE_URL + "/identities/42"; a null argument is
        // concatenated as the text null.
        this.poster = ApiService2.BASE_URL+"/identities/"+poster;
    }

    public String getForwardedPost() {
        return forwardedPost;
    }

    public void setForwardedPost(String forwardedPost) {
        // Same pattern with the /posts/ path.
        this.forwardedPost = ApiService2.BASE_URL+"/posts/"+forwardedPost;
    }

    public String getForwardedIdentity() {
        return forwardedIdentity;
    }

    public void setForwardedIdentity(String forwardedIdentity) {
        // Uses the /identities/ path, like poster.
        this.forwardedIdentity = ApiService2.BASE_URL+"/identities/"+forwardedIdentity;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<Integer> getNotify() {
        return notify;
    }

    public void setNotify(ArrayList<Integer> notify) {
        this.notify = notify;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        // Null or empty input is ignored, leaving channel at its previous value, which is null on
        // a new instance.
        if(!TextUtils.isEmpty(channel)){
            this.channel = ApiService2.BASE_URL+"/channels/"+channel;
        }
    }

    public ArrayList<Integer> getNotifyOrder() {
        return notifyOrder;
    }

    public void setNotifyOrder(ArrayList<Integer> notifyOrder) {
        this.notifyOrder = notifyOrder;
    }

    @Override
    public String toString() {
        return "ForwardBean{" +
                "poster='" + poster + '\'' +
                ", forwardedPost='" + forwardedPost + '\'' +
                ", forwardedIdentity='" + forwardedIdentity + '\'' +
                ", content='" + content + '\'' +
                ", channel='" + channel + '\'' +
                ", notify=" + notify +
                ", notifyOrder=" + notifyOrder +
                '}';
    }
}
