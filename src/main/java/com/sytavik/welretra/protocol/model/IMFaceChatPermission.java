/*
 * Holds a permissioncode with its permissioninfo text, a conversationid and a token.
 */
package com.sytavik.welretra.protocol.model;

public class IMFaceChatPermission {
    public int permissioncode;
    public String permissioninfo;
    public long conversationid;
    public String token;
}
