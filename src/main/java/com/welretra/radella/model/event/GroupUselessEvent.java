/*
 * Immutable pair of a chat id and an int type, both set by the only constructor, which always
 * overwrites the 0 initializer.
 */
package com.welretra.radella.model.event;

public class GroupUselessEvent {
    private String chatId;

    private int type = 0;

    public GroupUselessEvent(String chatId, int type) {
        this.chatId = chatId;
        this.type = type;
    }

    public String getChatId() {
        return chatId;
    }

    public int getType() {
        return type;
    }
}
