/*
 * A chattype plus a conversationid, held as a long rather than a string.
 */
package com.sytavik.welretra.protocol.model;

public class ImFaceChatConnectedReportParam {
    public int chattype;
    public long conversationid;
}
