package com.welretra.radella.model.bean;

/**
 * New posts of friends: the count that the server reports (read from a reply), or one friend's
 * new post that a push announces.
 */
public class FriendTrendsUpdateBean {
    private String num;
    private String targetId;
    private String avatar;
    private boolean fromServer;

    public FriendTrendsUpdateBean() {
        fromServer = true;
    }

    public FriendTrendsUpdateBean(String targetId, String avatar) {
        this.targetId = targetId;
        this.avatar = avatar;
    }

    public String getNum() {
        return num;
    }

    public boolean isFromServer() {
        return fromServer;
    }
}
