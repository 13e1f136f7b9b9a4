package com.welretra.radella.im.chat.recyclerholder;

import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.ImHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * Loads one conversation's messages from the SDK. `messages` holds the list last fetched from the
 * conversation, and most methods expect it to be loaded by observeLoad first.
 */
public class ConversationLoader {
    private List<EMMessage> messages;
    private EMConversation conversation;
    private long conversationId;
    private EMConversation.EMConversationType conversationType;
    /**
     * One page size drives the initial fill, loading more, the unread threshold and the window of
     * containsMessage.
     */
    private final int pageSize = 10;
    private int unreadCount;

    public ConversationLoader(long conversationId, EMConversation.EMConversationType type) {
        this.conversationId = conversationId;
        conversationType = type;
    }

    private void loadConversation() {

        openConversation(conversationId, conversationType);

        prepareMessages();

        switch (conversationType) {
            case Chat:
                loadChatHistory();
                break;
            case GroupChat:
                loadGroupHistory();
                break;
            case ChatRoom:
                loadChatRoomHistory();
                break;
        }
    }

    private void prepareMessages() {
        // Read before marking as read, so getUnreadCount can still report it afterwards.
        unreadCount = getConversation().getUnreadMsgCount();

        if (unreadCount > 0) {
            getConversation().markAllMessagesAsRead();
            ImHelper.refreshUnreadCount();
        }

        messages = getConversation().getAllMessages();
        int messageCount = messages != null ? messages.size() : 0;

        // Tops memory up to one page. Example: 3 held and 50 stored loads 7 more, then the list is
        // read again.
        if (messageCount < getConversation().getAllMsgCount() && messageCount < pageSize) {
            loadMoreFromDb(pageSize - messageCount);
            messages = getConversation().getAllMessages();
        }
    }

    private int fillUnreadMessages() {
        int messageCount = messages != null ? messages.size() : 0;
        // Example: 25 unread with 10 held loads 15 more.
        if (unreadCount > messageCount) {
            loadMoreFromDb(unreadCount - messageCount);
            messages = getConversation().getAllMessages();
        }
        return unreadCount;
    }

    private List<EMMessage> loadMissingMessages() {
        int messageCount = getConversation().getAllMsgCount();
        // Loads one page whenever the stored count differs from the held count. It returns null
        // when both match or nothing is stored.
        if (messageCount > 0 && messageCount != messages.size()) {
            return loadMoreFromDb(pageSize);
        }
        return null;
    }

    public int getUnreadCount() {
        // Once the captured count is 0, this falls back to the conversation's live unread count.
        return unreadCount > 0 ? unreadCount : getConversation().getUnreadMsgCount();
    }

    public Observable<List<EMMessage>> observeLoad() {
        return Observable.create(new ObservableOnSubscribe<List<EMMessage>>() {
            @Override
            public void subscribe(ObservableEmitter<List<EMMessage>> emitter) throws Exception {
                loadConversation();
                emitter.onNext(messages);
                emitter.onComplete();
            }
        });
    }

    public boolean hasMoreUnread() {
        // True only when more than one page is unread.
        return getUnreadCount() > pageSize;
    }

    public Observable<List<EMMessage>> observeRefresh() {
        return Observable.create(new ObservableOnSubscribe<List<EMMessage>>() {
            @Override
            public void subscribe(ObservableEmitter<List<EMMessage>> emitter) throws Exception {
                // Emits one list and never completes. The same holds for observeUnreadCount and
                // observeMoreMessages.
                messages = getConversation().getAllMessages();
                emitter.onNext(messages);
            }
        });
    }

    public Observable<Integer> observeUnreadCount() {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                emitter.onNext(fillUnreadMessages());
            }
        });
    }

    public Observable<List<EMMessage>> observeMoreMessages() {
        return Observable.create(new ObservableOnSubscribe<List<EMMessage>>() {
            @Override
            public void subscribe(ObservableEmitter<List<EMMessage>> emitter) throws Exception {
                emitter.onNext(loadMissingMessages());
            }
        });
    }

    public List<EMMessage> getAllMessages() {
        return getConversation().getAllMessages();
    }

    public EMConversation getConversation() {
        if(conversation == null) {
            openConversation(conversationId, conversationType);
        }
        return conversation;
    }

    public EMMessage getLastMessage() {
        if (this.messages == null || this.messages.isEmpty()) {
            return null;
        }
        return this.messages.get(messages.size() - 1);
    }

    private void openConversation(long conversationId, EMConversation.EMConversationType type) {
        // The third argument asks the SDK to create the conversation when none exists yet.
        this.conversation = EMClient.getInstance()
                .chatManager()
                .getConversation(String.valueOf(conversationId), type, true);
    }

    public void markRead(EMMessage message) {
        getConversation().markMessageAsRead(message.getMsgId());
    }

    public int getMessageCount() {
        return getConversation().getAllMsgCount();
    }

    public void addMessage(EMMessage message) {
        // Requires `messages` to be loaded. Otherwise this throws NullPointerException.
        this.messages.add(message);
    }

    private List<EMMessage> loadMoreFromDb(int count) {
        String msgId = null;
        List<EMMessage> messages = this.messages;
        // Loading is anchored at the first held message. The anchor is null when nothing is held.
        if(messages != null && messages.size() > 0) {
            msgId = messages.get(0).getMsgId();
        }
        return getConversation().loadMoreMsgFromDB(msgId, count);
    }

    // Only the last page of messages is searched.
    public boolean containsMessage(String messageId) {
        if(TextUtils.isEmpty(messageId)) {
            return false;
        }
        List<EMMessage> targetList = this.messages;
        if(targetList == null || targetList.isEmpty()) {
            return false;
        }
        int size = targetList.size();
        if(size > pageSize) {
            // Example: size 25 checks indices 24 down to 15.
            for(int i = size - 1; i >= size - pageSize; i--) {
                EMMessage message = targetList.get(i);
                // Assumes every held message has a non-null id.
                if(message != null && ( message.getMsgId().equals( messageId))) {
                    return true;
                }
            }
        } else {
            for(EMMessage m : targetList) {
                if(m != null && (m.getMsgId().equals(messageId))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void loadChatHistory() {

    }

    private void loadGroupHistory() {

    }

    private void loadChatRoomHistory() {

    }
}
