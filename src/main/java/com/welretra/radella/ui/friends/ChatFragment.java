package com.welretra.radella.ui.friends;

import android.os.Bundle;

import com.welretra.radella.im.chat.chatui.IMChatFragment;

/**
 * The conversation of ChatActivity: the app's chat fragment (IMChatFragment), given ChatActivity's
 * arguments in its form (the conversation id as a number, chatType 1 single / 2 group as the
 * conversation type's index: Chat, GroupChat).
 */
public class ChatFragment extends IMChatFragment {

    @Override
    public void setArguments(Bundle args) {
        if (args != null && args.get("conversationId") instanceof String) {
            String id = args.getString("conversationId");
            args.putLong("conversationId", id != null && id.matches("[0-9]+") ? Long.parseLong(id) : 0);
            args.putInt("chatType", args.getInt("chatType", 1) - 1);
        }
        super.setArguments(args);
    }

    /** The conversation shows under ChatActivity's toolbar: IMChatFragment has no title bar of its own to hide. */
    public void hideTitleBar() {
    }
}
