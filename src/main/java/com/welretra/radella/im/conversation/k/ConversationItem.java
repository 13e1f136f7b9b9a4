package com.welretra.radella.im.conversation.k;

import com.hyphenate.chat.EMBase;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.adapter.EMAConversation;

/**
 * A row of the conversation list that stands for several conversations: type 1 the chat rooms,
 * type 2 the conversations with strangers. It shows the latest of them (getConversation) and how
 * many there are; extra holds the latest chat room's ChatRoom.
 */
public class ConversationItem extends EMBase<EMAConversation> {
    public static final int TYPE_CHAT_ROOMS = 1;
    public static final int TYPE_STRANGERS = 2;

    private final int type;
    private final EMConversation conversation;
    private final int memberCount;
    private final Object extra;

    public ConversationItem(int type, EMConversation conversation, int memberCount, Object extra) {
        this.type = type;
        this.conversation = conversation;
        this.memberCount = memberCount;
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public EMConversation getConversation() {
        return conversation;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public Object getExtra() {
        return extra;
    }

    /** Flagged when it folds more than one conversation. */
    public boolean isFlagged() {
        return memberCount > 1;
    }
}
