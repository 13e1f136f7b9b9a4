/*
 * Chat message notification carrying a typed extra payload.
 */
package com.sytavik.welretra.protocol.model;

public class MessageNotifyInfo<T> {
    //消息ID
    public String messageId;

    //私聊 或者 群聊
    public int chatType;

    //发送者ID
    public long senderId;// 发送者id

    //接收者ID
    public long receiverId;

    //消息类型
    public int messageType;

    //消息文字内容
    public String message;

    //会话ID
    public long conversationId;

    //创建时间   /ms
    public long time;                         //ms

    //消息附加字段
    public T attr;

    @Override
    public boolean equals(Object obj) {
        // Identity is messageId alone, for any type argument, so duplicates of one message
        // collapse in sets and maps.
        if (obj != null && obj instanceof MessageNotifyInfo) {
            return this.messageId.equals(((MessageNotifyInfo) obj).messageId);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses only messageId, matching equals.
        return messageId.hashCode() * 17;
    }
}
