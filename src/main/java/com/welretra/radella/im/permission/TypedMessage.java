/*
 * Holds an EMMessage with an int tag, TYPE_NORMAL (0) or TYPE_DESIGNATED (1); the constructor does
 * not check the tag.
 */
package com.welretra.radella.im.permission;

import com.hyphenate.chat.EMMessage;

public class TypedMessage {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_DESIGNATED = TYPE_NORMAL + 1;

    public int type;

    public EMMessage message;

    public TypedMessage(EMMessage message, int type) {
        this.type = type;
        this.message = message;
    }
}
