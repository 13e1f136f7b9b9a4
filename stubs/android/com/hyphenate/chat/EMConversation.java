// Stand-in for the IM SDK's EMConversation (the real SDK is not served): one conversation kept in
// memory. `stored` stands for the SDK's database, `loaded` for the messages held in memory, which
// loadMoreMsgFromDB fills from older stored ones.
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.EMAConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages live only in this object's two lists, with nothing written to disk, so they are gone
 * when the process ends, unlike the real SDK, which keeps conversations in its local database
 * across restarts.
 */
public class EMConversation extends EMBase<EMAConversation> {
    public enum EMConversationType { Chat, GroupChat, ChatRoom, DiscussionGroup, HelpDesk }

    private final String conversationId;
    private final EMConversationType type;
    final List<EMMessage> stored = new ArrayList<>();
    private final List<EMMessage> loaded = new ArrayList<>();
    private String extField = "";

    EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
        this.emaObject = new EMAConversation();
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat;
    }

    /** The messages held in memory, oldest first; the list itself, as the SDK hands it. */
    public synchronized List<EMMessage> getAllMessages() {
        return loaded;
    }

    public synchronized int getAllMsgCount() {
        return stored.size();
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : stored) {
            if (message.isUnread() && message.direct() == EMMessage.Direct.RECEIVE) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : stored) {
            message.setUnread(false);
        }
    }

    public synchronized void markMessageAsRead(String messageId) {
        EMMessage message = find(messageId);
        if (message != null) {
            message.setUnread(false);
        }
    }

    public synchronized EMMessage getLastMessage() {
        return stored.isEmpty() ? null : stored.get(stored.size() - 1);
    }

    public synchronized EMMessage getLatestMessageFromOthers() {
        for (int i = stored.size() - 1; i >= 0; i--) {
            if (stored.get(i).direct() == EMMessage.Direct.RECEIVE) {
                return stored.get(i);
            }
        }
        return null;
    }

    public synchronized EMMessage getMessage(String messageId, boolean markAsRead) {
        EMMessage message = find(messageId);
        if (message != null && markAsRead) {
            message.setUnread(false);
        }
        return message;
    }

    /**
     * Loads up to pageSize stored messages older than startMsgId (the newest ones when it is null or
     * empty) into memory ahead of the held ones, and returns them oldest first.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = stored.size();
        if (startMsgId != null && !startMsgId.isEmpty()) {
            end = indexOf(startMsgId);
            if (end < 0) {
                return new ArrayList<>();
            }
        }
        int start = Math.max(0, end - Math.max(0, pageSize));
        List<EMMessage> page = new ArrayList<>(stored.subList(start, end));
        List<EMMessage> fresh = new ArrayList<>();
        for (EMMessage message : page) {
            if (!loaded.contains(message)) {
                fresh.add(message);
            }
        }
        loaded.addAll(0, fresh);
        return page;
    }

    public synchronized boolean updateMessage(EMMessage message) {
        int index = indexOf(message.getMsgId());
        if (index < 0) {
            return false;
        }
        stored.set(index, message);
        for (int i = 0; i < loaded.size(); i++) {
            if (loaded.get(i).getMsgId().equals(message.getMsgId())) {
                loaded.set(i, message);
            }
        }
        return true;
    }

    public synchronized void removeMessage(String messageId) {
        int index = indexOf(messageId);
        if (index >= 0) {
            stored.remove(index);
        }
        for (int i = loaded.size() - 1; i >= 0; i--) {
            if (loaded.get(i).getMsgId().equals(messageId)) {
                loaded.remove(i);
            }
        }
    }

    public synchronized void clearAllMessages() {
        loaded.clear();
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String extField) {
        this.extField = extField;
    }

    /** Stores a message and holds it in memory, keeping both in time order. */
    synchronized void insert(EMMessage message) {
        if (indexOf(message.getMsgId()) >= 0) {
            updateMessage(message);
            return;
        }
        insertSorted(stored, message);
        insertSorted(loaded, message);
    }

    /** Drops what is held in memory; the stored messages stay. */
    synchronized void unload() {
        loaded.clear();
        if (!stored.isEmpty()) {
            loaded.add(stored.get(stored.size() - 1));
        }
    }

    private static void insertSorted(List<EMMessage> list, EMMessage message) {
        int i = list.size();
        while (i > 0 && list.get(i - 1).getMsgTime() > message.getMsgTime()) {
            i--;
        }
        list.add(i, message);
    }

    private EMMessage find(String messageId) {
        int index = indexOf(messageId);
        return index >= 0 ? stored.get(index) : null;
    }

    private int indexOf(String messageId) {
        for (int i = 0; i < stored.size(); i++) {
            if (stored.get(i).getMsgId().equals(messageId)) {
                return i;
            }
        }
        return -1;
    }
}
