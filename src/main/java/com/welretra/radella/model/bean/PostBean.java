package com.welretra.radella.model.bean;

import java.util.ArrayList;

/**
 * A post to publish (ApiService2.submitPost): the poster's link ("<BASE_URL>/identities/<id>"),
 * the text, the channel it goes to (none: the poster's own timeline), its videos, and the
 * mentioned users with their places in the text.
 */
public class PostBean {
    private String poster;
    private String content;
    private String channel;
    private ArrayList<ImageBean> videos;
    private ArrayList<Integer> notify;
    private ArrayList<Integer> notifyOrder;

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public ArrayList<ImageBean> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<ImageBean> videos) {
        this.videos = videos;
    }

    public ArrayList<Integer> getNotify() {
        return notify;
    }

    public void setNotify(ArrayList<Integer> notify) {
        this.notify = notify;
    }

    public ArrayList<Integer> getNotifyOrder() {
        return notifyOrder;
    }

    public void setNotifyOrder(ArrayList<Integer> notifyOrder) {
        this.notifyOrder = notifyOrder;
    }
}
