/*
 * Carries a chattype code and the conversation's user id.
 */
package com.sytavik.welretra.protocol.model;

public class FaceChatPermissionCheckParam {
    public int chattype;
    public long conversationuserid;
}
