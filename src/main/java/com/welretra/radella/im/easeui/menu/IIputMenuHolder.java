package com.welretra.radella.im.easeui.menu;

import com.welretra.radella.im.widget.IMTextInsertObject;

import java.util.List;

/** The input menu under a chat or a live room: its text, the objects inserted into it, its panels. */
public interface IIputMenuHolder {
    /** The designations and emoji inserted into the text, in order. */
    List<IMTextInsertObject> getInsertTextObjectList();

    void hideExtendMenuContainer();

    void hideKeyboard();

    void insertText(String text);

    void insertTextObject(IMTextInsertObject textObject);

    void setChatInputMenuListener(OnInputMenuActionListener listener);
}
