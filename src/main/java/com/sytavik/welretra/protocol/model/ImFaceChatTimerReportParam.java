/*
 * Adds a userid and an isend flag to a chattype and a conversationid.
 */
package com.sytavik.welretra.protocol.model;

public class ImFaceChatTimerReportParam {
    public int chattype;
    public long userid;
    public long conversationid;
    public boolean isend;
}
