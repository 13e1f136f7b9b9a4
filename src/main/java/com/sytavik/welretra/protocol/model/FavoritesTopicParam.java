/*
 * Carries a topic by both its id and its name, plus a type.
 */
package com.sytavik.welretra.protocol.model;

public class FavoritesTopicParam {
    public long topicid;
    public String topicname;
    public int type;
}
