/*
 * Holds a topicid together with a topicname string as public fields.
 */
package com.sytavik.welretra.protocol.model;

public class TopicDetailParam {
    public long topicid;
    public String topicname;
}
