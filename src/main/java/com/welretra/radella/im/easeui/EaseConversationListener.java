package com.welretra.radella.im.easeui;

import com.hyphenate.EMGroupChangeListener;

/** A group change listener that ignores every change; chat screens override what they need. */
public abstract class EaseConversationListener implements EMGroupChangeListener {
    @Override
    public void onUserRemoved(String groupId, String groupName) {
    }

    @Override
    public void onGroupDestroyed(String groupId, String groupName) {
    }
}
