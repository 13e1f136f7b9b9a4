package com.welretra.radella.model.db;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welretra.radella.cache.BlockManager;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.ui.readpoint.HotReadPoint;
import com.welretra.radella.ui.readpoint.NewChatMessageEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat side of the identities (the other version's chat store, joined to the IM client's
 * conversations): init for the signed-in identity, news of saved messages, leaving, clearing and
 * removing conversations, and the records of the account's groups (avatar, members).
 */
public class AppInitializer {
    private static final Map<String, String> groupAvatars = new HashMap<>();
    private static final Map<String, String> groupMembers = new HashMap<>();
    private static int chatRequests;

    /** The identity that is signed in now: its read points show, its conversations load. */
    public static void init(String identityId) {
        HotReadPoint.setCurrentIdentity(identityId);
        EMClient.getInstance().chatManager().loadAllConversations();
    }

    /** A pushed message was saved: the identity it went to (its chatToRoleID) hears of it. */
    public static void onMessageSaved(EMMessage message) {
        String identityId;
        try {
            identityId = message.getStringAttribute("chatToRoleID");
        } catch (Exception e) {
            identityId = message.getTo();
        }
        EventBus.getDefault().post(new NewChatMessageEvent(identityId));
    }

    /** A user asked to chat (the message is saved); counted until read. */
    public static synchronized void notifyChatRequest() {
        chatRequests++;
    }

    public static synchronized int getChatRequestCount() {
        return chatRequests;
    }

    /** The group was dissolved or the identity removed from it: its conversation goes. */
    public static void removeGroup(String identityId, String groupId) {
        deleteGroup(identityId, groupId);
    }

    public static void deleteGroup(String identityId, String groupId) {
        EMClient.getInstance().chatManager().deleteConversation(groupId, true);
        synchronized (AppInitializer.class) {
            groupAvatars.remove(groupId);
            groupMembers.remove(groupId);
        }
    }

    /** Leaving a one-to-one chat: its messages are read. */
    public static void leaveChat(String chatTo, String roleId, String identityId) {
        markRead(chatTo);
    }

    public static void leaveGroup(String groupId, String roleId, String identityId) {
        markRead(groupId);
    }

    private static void markRead(String conversationId) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
        }
        synchronized (AppInitializer.class) {
            chatRequests = 0;
        }
    }

    public static void deleteChatHistory(String conversationId) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        if (conversation != null) {
            conversation.clearAllMessages();
        }
    }

    /** A group the user created or joined: its avatar (the creator is its first member). */
    public static synchronized void saveGroup(String groupId, String userId, String avatarUrl) {
        groupAvatars.put(groupId, avatarUrl);
        if (!groupMembers.containsKey(groupId)) {
            groupMembers.put(groupId, userId);
        }
    }

    public static synchronized void saveAvatar(String groupId, String avatarUrl) {
        groupAvatars.put(groupId, avatarUrl);
    }

    public static synchronized String getGroupAvatar(String groupId) {
        return groupAvatars.get(groupId);
    }

    /** members: ids joined by commas; added true adds them to the group's members, false removes them. */
    public static synchronized void updateGroupMembers(String groupId, String avatarUrl, String members, boolean added) {
        if (avatarUrl != null) {
            groupAvatars.put(groupId, avatarUrl);
        }
        java.util.LinkedHashSet<String> ids = new java.util.LinkedHashSet<>();
        String old = groupMembers.get(groupId);
        if (old != null && !old.isEmpty()) {
            ids.addAll(java.util.Arrays.asList(old.split(",")));
        }
        for (String id : members.split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            if (added) {
                ids.add(id);
            } else {
                ids.remove(id);
            }
        }
        groupMembers.put(groupId, android.text.TextUtils.join(",", ids));
    }

    public static synchronized String getGroupMembers(String groupId) {
        return groupMembers.get(groupId);
    }

    /** The chat with this user is blocked (or not) for the signed-in identity. */
    public static void setBlocked(String userId, boolean blocked) {
        BlockManager.setBlocked(userId, null, blocked);
    }

    /**
     * A channel was created: its conversation starts with a notice (title: name) from its creator.
     */
    public static void notifyNewChannel(String title, String name, String channelId, String avatarUrl,
                                        UserInfoBean creator, boolean isPrivate) {
        saveAvatar(channelId, avatarUrl);
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(title + ": " + name));
        message.setFrom(creator != null ? creator.getId() : channelId);
        message.setTo(channelId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setMsgTime(System.currentTimeMillis());
        message.setAttribute("isPrivate", isPrivate);
        EMClient.getInstance().chatManager().saveMessage(message);
    }
}
