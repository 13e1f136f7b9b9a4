package com.welretra.radella.im.widget;

/** An "@name" inserted into the chat input that designates (mentions) a group member. */
public class IMDesignateTextObject extends IMTextInsertObject {
    private long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
