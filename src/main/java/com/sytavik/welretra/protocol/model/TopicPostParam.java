/*
 * Topic id and name plus an int type and pageindex and pagesize ints.
 */
package com.sytavik.welretra.protocol.model;

public class TopicPostParam {
    public long topicid;
    public String topicname;
    public int type;
    public int pageindex;
    public int pagesize;
}
