/*
 * Wraps a list of ChatRoom entries and adds nothing else.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class ChatRoomCheckResult {
    public List<ChatRoom> list;
}
