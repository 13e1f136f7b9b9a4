/*
 * Plain request carrier; conversationid is a string while conversationuserid is a long.
 */
package com.sytavik.welretra.protocol.model;

public class CallControlParam {
    public String conversationid;
    public long conversationuserid;
    public int type;
}
