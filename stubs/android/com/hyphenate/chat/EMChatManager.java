// Stand-in for the IM SDK's EMChatManager (the real SDK and its server are not served): the signed-in
// user's conversations in memory (kept per user while the process lives), sending through the
// in-memory IMServer, and delivery of incoming messages to the message listeners.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private final EMClient client;
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public synchronized void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends through the server: a one-to-one message waits there for its receiver (or reaches the
     * listeners at once when sent to oneself); command messages are not stored in conversations.
     */
    public void sendMessage(EMMessage message) {
        // Unlike the Hyphenate SDK, whose sendMessage returns at once and reports through the
        // message's callback later on another thread, this stub runs the whole send, callback
        // included, before it returns.
        String user = client.getCurrentUser();
        if (user == null || !client.isConnected()) {
            fail(message, EMError.USER_NOT_LOGIN, "not logged in");
            return;
        }
        if (message.getTo() == null || message.getTo().isEmpty()) {
            fail(message, EMError.MESSAGE_INVALID, "message has no receiver");
            return;
        }
        if (message.getFrom() == null) {
            message.setFrom(user);
        }
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (message.getType() != EMMessage.Type.CMD) {
            saveMessage(message);
        }
        // Nothing is uploaded here, unlike the SDK, which sends the attachment to its server: the
        // stub only checks that the local file exists and then calls giveRemoteUrls.
        if (message.getBody() instanceof EMFileMessageBody) {
            EMFileMessageBody body = (EMFileMessageBody) message.getBody();
            if (body.localUrl == null || !new File(body.localUrl).exists()) {
                fail(message, EMError.FILE_NOT_FOUND, "attachment not found");
                return;
            }
            body.giveRemoteUrls();
            body.downloadStatus = EMFileMessageBody.EMDownloadStatus.SUCCESSED;
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        message.progress = 100;
        if (message.messageStatusCallback != null) {
            message.messageStatusCallback.onSuccess();
        }
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            EMMessage received = message.copyForReceiver();
            if (message.getTo().equals(user)) {
                deliver(Collections.singletonList(received));
            } else {
                IMServer.post(message.getTo(), received);
            }
        }
    }

    private static void fail(EMMessage message, int code, String reason) {
        message.setStatus(EMMessage.Status.FAIL);
        if (message.messageStatusCallback != null) {
            message.messageStatusCallback.onError(code, reason);
        }
    }

    /** Stores a message in its conversation without sending it. */
    public void saveMessage(EMMessage message) {
        EMConversation.EMConversationType type = typeOf(message.getChatType());
        EMConversation conversation = getConversation(message.conversationId(), type, true);
        if (conversation != null) {
            conversation.insert(message);
        }
    }

    public boolean updateMessage(EMMessage message) {
        EMConversation conversation = getConversation(message.conversationId());
        return conversation != null && conversation.updateMessage(message);
    }

    /** Looks the message up in all of the signed-in user's conversations. */
    public synchronized EMMessage getMessage(String messageId) {
        for (EMConversation conversation : getAllConversations().values()) {
            EMMessage message = conversation.getMessage(messageId, false);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    public EMConversation getConversation(String id) {
        return getConversation(id, null, false);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        Map<String, EMConversation> conversations = conversations();
        if (conversations == null || id == null) {
            return null;
        }
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type != null ? type : EMConversation.EMConversationType.Chat);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** The signed-in user's conversations; removing from the map deletes the conversation. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> conversations = conversations();
        return conversations != null ? conversations : new Hashtable<String, EMConversation>();
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        Map<String, EMConversation> conversations = conversations();
        if (conversations == null) {
            return false;
        }
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            return false;
        }
        // Unlike the SDK, where the conversation goes in either case and deleteMessages only
        // decides whether its stored messages go too, this stub keeps the conversation and its
        // stored messages when deleteMessages is false and clears only the held ones.
        conversation.clearAllMessages();
        if (deleteMessages) {
            conversations.remove(id);
        }
        return true;
    }

    /** Holds each conversation's latest message in memory, as after a fresh start. */
    public synchronized void loadAllConversations() {
        Map<String, EMConversation> conversations = conversations();
        if (conversations == null) {
            return;
        }
        for (EMConversation conversation : conversations.values()) {
            if (conversation.getAllMessages().isEmpty()) {
                conversation.unload();
            }
        }
    }

    public void downloadAttachment(EMMessage message) {
        EMMessageBody body = message.getBody();
        if (!(body instanceof EMFileMessageBody)) {
            return;
        }
        EMFileMessageBody file = (EMFileMessageBody) body;
        // Nothing is fetched from a server, unlike the SDK: the stub only checks whether the file
        // is already at localUrl.
        if (file.localUrl != null && new File(file.localUrl).exists()) {
            file.downloadStatus = EMFileMessageBody.EMDownloadStatus.SUCCESSED;
            message.progress = 100;
            if (message.messageStatusCallback != null) {
                message.messageStatusCallback.onSuccess();
            }
        } else {
            file.downloadStatus = EMFileMessageBody.EMDownloadStatus.FAILED;
            if (message.messageStatusCallback != null) {
                message.messageStatusCallback.onError(EMError.FILE_NOT_FOUND, "attachment not found");
            }
        }
    }

    public void downloadThumbnail(EMMessage message) {
        if (message.getBody() instanceof EMImageMessageBody) {
            EMImageMessageBody body = (EMImageMessageBody) message.getBody();
            // As with attachments, no thumbnail is fetched; the stub only checks whether
            // thumbnailLocalPath already exists.
            boolean found = body.thumbnailLocalPath != null && new File(body.thumbnailLocalPath).exists();
            body.thumbnailDownloadStatus = found ? EMFileMessageBody.EMDownloadStatus.SUCCESSED
                    : EMFileMessageBody.EMDownloadStatus.FAILED;
            EMCallBack callback = message.messageStatusCallback;
            if (callback != null) {
                if (found) {
                    callback.onSuccess();
                } else {
                    callback.onError(EMError.FILE_NOT_FOUND, "thumbnail not found");
                }
            }
        }
    }

    public void setVoiceMessageListened(EMMessage message) {
        message.setListened(true);
        updateMessage(message);
    }

    /**
     * A message that another user (or the IM server, as in a chat room) sent reaches this client,
     * its files with their server addresses: stored (but commands) and handed to the listeners as
     * an incoming message. Tests act as a second user with it; the app's own sends go through
     * sendMessage.
     */
    public void receive(EMMessage message) {
        message.setDirection(EMMessage.Direct.RECEIVE);
        if (message.getBody() instanceof EMFileMessageBody) {
            ((EMFileMessageBody) message.getBody()).giveRemoteUrls();
        }
        deliver(Collections.singletonList(message));
    }

    /** Stores incoming messages (but commands) and hands them to the listeners. */
    void deliver(List<EMMessage> messages) {
        List<EMMessage> chats = new ArrayList<>();
        List<EMMessage> commands = new ArrayList<>();
        for (EMMessage message : messages) {
            if (message.getType() == EMMessage.Type.CMD) {
                commands.add(message);
            } else {
                saveMessage(message);
                chats.add(message);
            }
        }
        List<EMMessageListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners);
        }
        for (EMMessageListener listener : targets) {
            if (!chats.isEmpty()) {
                listener.onMessageReceived(chats);
            }
            if (!commands.isEmpty()) {
                listener.onCmdMessageReceived(commands);
            }
        }
    }

    /** At logout: what is held in memory goes, the stored messages stay for the next login. */
    synchronized void unload() {
        Map<String, EMConversation> conversations = conversations();
        if (conversations != null) {
            for (EMConversation conversation : conversations.values()) {
                conversation.clearAllMessages();
            }
        }
    }

    private Map<String, EMConversation> conversations() {
        String user = client.getCurrentUser();
        if (user == null) {
            return null;
        }
        Map<String, EMConversation> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new Hashtable<>();
            conversationsByUser.put(user, conversations);
        }
        return conversations;
    }

    private static EMConversation.EMConversationType typeOf(EMMessage.ChatType chatType) {
        switch (chatType) {
            case GroupChat:
                return EMConversation.EMConversationType.GroupChat;
            case ChatRoom:
                return EMConversation.EMConversationType.ChatRoom;
            default:
                return EMConversation.EMConversationType.Chat;
        }
    }
}
