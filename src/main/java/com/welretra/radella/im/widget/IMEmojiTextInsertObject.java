package com.welretra.radella.im.widget;

/** An emoji inserted into the chat input as one object. */
public class IMEmojiTextInsertObject extends IMTextInsertObject {
}
