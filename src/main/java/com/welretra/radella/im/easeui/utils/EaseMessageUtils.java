package com.welretra.radella.im.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welretra.radella.im.ImResources;

/** Message helpers of the chat UI: a one-line summary, chat type codes, custom messages. */
public final class EaseMessageUtils {
    private EaseMessageUtils() {
    }

    /**
     * What a notification or list shows for a message: the text of a text message, else the kind
     * of message (notify_msgs: text, picture, voice, location, video, file).
     */
    public static String getSummaryText(EMMessage message, Context context) {
        String[] kinds = context.getResources().getStringArray(ImResources.ArrayResources.notify_msgs);
        switch (message.getType()) {
            case TXT:
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return kinds[1];
            case VOICE:
                return kinds[2];
            case LOCATION:
                return kinds[3];
            case VIDEO:
                return kinds[4];
            case FILE:
                return kinds[5];
            default:
                return kinds[0];
        }
    }

    /** The conversation type of a chat type; its ordinal is the link's chat type code. */
    public static EMConversation.EMConversationType toChatTypeCode(EMMessage.ChatType chatType) {
        switch (chatType) {
            case GroupChat:
                return EMConversation.EMConversationType.GroupChat;
            case ChatRoom:
                return EMConversation.EMConversationType.ChatRoom;
            default:
                return EMConversation.EMConversationType.Chat;
        }
    }

    /** A big expression message: its text is the name, its id the key that BigExpressionRow looks up. */
    public static EMMessage createCustomMessage(String conversationId, String key, String value, String nickName) {
        EMMessage message = EMMessage.createTxtSendMessage(value, conversationId);
        message.setAttribute("em_is_big_expression", true);
        message.setAttribute("em_expression_id", key);
        if (nickName != null) {
            message.setAttribute("nickname", nickName);
        }
        message.setFrom(EMClient.getInstance().getCurrentUser());
        return message;
    }
}
