// Stand-in for the IM SDK's EMChatRoomManager (the real SDK is not served): leaving a room drops
// its conversation, and room listeners are kept and told when the server destroys a room.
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

    /** The IM server destroyed the room (its owner closed it): the room listeners are told. Tests act as that server with it. */
    public void destroyed(String roomId, String roomName) {
        List<EMChatRoomChangeListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners);
        }
        for (EMChatRoomChangeListener listener : targets) {
            listener.onChatRoomDestroyed(roomId, roomName);
        }
    }
}
