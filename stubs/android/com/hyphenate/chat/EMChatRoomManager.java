// Stand-in for the IM SDK's EMChatRoomManager (the real SDK is not served): leaving a room drops
// its conversation, and room listeners are kept.
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;

import java.util.ArrayList;
import java.util.List;

public class EMChatRoomManager {
    private final EMClient client;
    private final List<EMChatRoomChangeListener> listeners = new ArrayList<>();

    EMChatRoomManager(EMClient client) {
        this.client = client;
    }

    public void leaveChatRoom(String roomId) {
        client.chatManager().deleteConversation(roomId, true);
    }

    public synchronized void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeChatRoomListener(EMChatRoomChangeListener listener) {
        listeners.remove(listener);
    }
}
