// Stand-in for the IM SDK's EMChatRoomChangeListener (the real SDK is not served).
package com.hyphenate;

public interface EMChatRoomChangeListener {
    void onChatRoomDestroyed(String roomId, String roomName);

    void onRemovedFromChatRoom(int reason, String roomId, String roomName, String participant);
}
