/*
 * Plain holder for a conversation id, user id and act type.
 */
package com.welretra.radella.im.facechat;

public class FaceChatInfo {
    public String conversationId;
    public long userId;
    public int actType;
}
