package com.welretra.radella.im.easeui;

import com.hyphenate.EMChatRoomChangeListener;

/** A chat room listener that ignores every change; room screens override what they need. */
public abstract class ChatRoomChangeAdapter implements EMChatRoomChangeListener {
    @Override
    public void onChatRoomDestroyed(String roomId, String roomName) {
    }

    @Override
    public void onRemovedFromChatRoom(int reason, String roomId, String roomName, String participant) {
    }
}
