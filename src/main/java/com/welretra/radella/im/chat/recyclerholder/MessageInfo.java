/*
 * Snapshot of the message fields a chat row needs at bind time, copied from the message in the
 * constructor; prevMsgTime comes from the preceding message and stays 0 when there is none.
 */
package com.welretra.radella.im.chat.recyclerholder;

import com.hyphenate.chat.EMMessage;

public class MessageInfo {
    public long msgTime;
    public long prevMsgTime;
    public EMMessage.Direct direction;
    public String sender;
    public EMMessage.ChatType chatType;
    public String conversationId;
    public int progress;

    public MessageInfo(EMMessage message, EMMessage prevMessage) {
        initFields(message, prevMessage);
    }

    private void initFields(EMMessage message, EMMessage prevMessage) {
        this.msgTime = message.getMsgTime();
        this.direction = message.direct();
        this.sender = message.getFrom();
        this.chatType = message.getChatType();
        this.conversationId = message.conversationId();
        this.progress = message.progress();

        if(prevMessage != null) {
            this.prevMsgTime = prevMessage.getMsgTime();
        }
    }
}
