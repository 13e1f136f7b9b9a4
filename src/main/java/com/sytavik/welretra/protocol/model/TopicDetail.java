/*
 * Full topic details from the server: id, name, description, participant count and whether it is
 * favorited.
 */
package com.sytavik.welretra.protocol.model;

public class TopicDetail {

    /**
     * 话题id
     */
    public long topicid;
    /**
     * 当前有多少人参与了这个话题
     */
    public long partakecount;
    /**
     * 话题名
     */
    public String topicname;
    /**
     * 收藏与否.
     */
    public boolean isfavorite;
    /**
     * 话题描述
     */
    public String topicdescription;

}
