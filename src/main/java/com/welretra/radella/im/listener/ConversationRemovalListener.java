package com.welretra.radella.im.listener;

import com.hyphenate.chat.EMClient;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.easeui.EaseConversationListener;

/** Removes a group's conversation when the group is destroyed or the user is removed from it. */
public class ConversationRemovalListener extends EaseConversationListener {
    @Override
    public void onUserRemoved(String groupId, String groupName) {
        removeConversation(groupId);
    }

    @Override
    public void onGroupDestroyed(String groupId, String groupName) {
        removeConversation(groupId);
    }

    public static void removeConversation(String groupId) {
        EMClient.getInstance().chatManager().deleteConversation(groupId, true);
        ImHelper.refreshUnreadCount();
    }
}
