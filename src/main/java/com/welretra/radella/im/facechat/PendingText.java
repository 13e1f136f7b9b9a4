package com.welretra.radella.im.facechat;

/**
 * A call-record text waiting for FaceChatManager to flush it into the chat: type 0 is a call
 * record saved locally, type 1 a text shown as given.
 */
public class PendingText {
    public final int type;
    public final String text;
    public final boolean received;

    public PendingText(int type, String text, boolean received) {
        this.type = type;
        this.text = text;
        this.received = received;
    }
}
