/*
 * Routes incoming messages before they reach notifications and unread counts. Command messages are
 * split by an acttype value between two handlers. Batches of ordinary messages run on one shared
 * executor. Each message first leaves stray chat rooms, then saves messages designated to the
 * user, skips muted groups, and runs shouldProcess before notifying. shouldProcess marks tip
 * messages read and drops single-chat messages from strangers. processMessage and the reactive
 * factories reuse the same shouldProcess check.
 */
package com.welretra.radella.im.message;

import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.chatroom.ChatRoomManager;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.designate.DesignateMessageUtils;
import com.welretra.radella.im.livebroadcast.ChatRoomExitHelper;
import com.welretra.radella.im.easeui.EaseUiManager;
import com.welretra.radella.im.utils.ThreadPoolManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class MessageHandler {

    /**
     * Created on first use by getExecutor and reused for every later batch from processMessages.
     */
    private static ExecutorService executor = null;

    public static void handleCmdMessage(EMMessage message) {
        if (message == null || message.getType() != EMMessage.Type.CMD) {
            return;
        }

        // A positive acttype, e.g. 3, goes to the IM command handler; zero, also the result when
        // nothing is found, goes to the general dispatcher.
        if (getActType(message) > 0) {
            ImCommandHandler.handleImCommand(message);
        } else {
            CmdMessageDispatcher.dispatchCmdMessage(message);
        }
    }

    /**
     * Returns true for every chat-room message so the batch loop skips it, but leaves the room
     * only when its id differs from the exit helper's last room id.
     */
    private static boolean leaveChatRoomIfNeeded(EMMessage message) {
        if (message != null && message.getChatType() == EMMessage.ChatType.ChatRoom) {
            String roomId = ImHelper.getChatId(message);
            if (!roomId.equals(String.valueOf(ChatRoomExitHelper.lastRoomId))) {
                EMClient.getInstance().chatroomManager().leaveChatRoom(roomId);
            }
            return true;
        }
        return false;
    }

    /**
     * The check runs on the io scheduler; the notifier and unread badge are touched on the main
     * thread, and only when shouldProcess returned true.
     */
    public static void processMessage(EMMessage message) {
        createProcessObservable(message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) process -> {
                    if(process){
                        EaseUiManager.getInstance().getNotifier().onNewMessage(message);
                        ImHelper.refreshUnreadCount();
                    }
                });
    }

    /**
     * Returns true for every tip message, read or not, so shouldProcess stops on it; only a
     * still-unread tip is flipped to read, on the message and in its conversation.
     */
    private static boolean markAsReadIfNeeded(EMMessage message) {
        if (message != null) {
            boolean isTipsMsg = RecallMessageHelper.isTipsMessage(message);
            if (isTipsMsg && message.isUnread()) {
                message.setUnread(false);
                EMClient.getInstance().chatManager()
                        .getConversation(ImHelper.getChatId(message))
                        .markMessageAsRead(message.getMsgId());
            }
            return isTipsMsg;
        }
        return false;
    }

    /**
     * A body that is not a command body, or an action that is not valid JSON, throws and falls
     * through to the acttype attribute; valid JSON lacking acttype yields 0 without reading the
     * attribute.
     */
    private static int getActType(EMMessage message) {
        try {
            EMCmdMessageBody body = (EMCmdMessageBody) message.getBody();
            String action = body.action();
            JSONObject inJson = new JSONObject(action);
            return inJson.optInt("acttype", 0);
        } catch (Exception e) {

        }
        return message.getIntAttribute("acttype", 0);
    }

    /**
     * Emits one shouldProcess result when subscribed, on whatever scheduler the caller picks.
     */
    public static Observable<Boolean> createProcessObservable(EMMessage message){
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                e.onNext(shouldProcess(message));
            }
        });
    }

    private static boolean removeMessageFromConversation(EMMessage message) {
        if(message.getChatType()!=EMMessage.ChatType.Chat){
            return false;
        }
        if(message.getChatType()==EMMessage.ChatType.Chat && EaseUiManager.getInstance().getSettingsProvider().isFilterDisabled()){
            return false;
        }
        try {
            String from = message.getFrom();

            // The contact and relation checks sit under the non-empty test while the exempt check
            // stands alone; a sender passing either side is kept and the method returns false.
            if (!TextUtils.isEmpty(from)
                    && (ContactsManager.getInstance().isContact(Long.valueOf(from))
                    || ContactsManager.getInstance().hasRelation(Long.valueOf(from)))
                    || ImHelper.isExemptUser(Long.valueOf(from))) {
            } else {
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(from);

                if (conversation != null) {
                    // When this message is the conversation's only one, e.g. a stranger's first
                    // message, the whole conversation is deleted rather than left empty.
                    if (conversation.getAllMsgCount() == 1 && message.getMsgId().equals(conversation.getLastMessage().getMsgId())) {
                        EMClient.getInstance().chatManager().deleteConversation(from, true);
                    } else {
                        conversation.removeMessage(message.getMsgId());
                    }
                    ImHelper.refreshUnreadCount();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An empty or non-numeric sender makes Long.valueOf throw and lands here, so the
            // message counts as removed without touching its conversation.
            return true;
        }
        return false;
    }

    public static boolean shouldProcess(EMMessage message) {
        // Locking on the message instance stops two threads running the read-marking and removal
        // steps on the same object at once.
        synchronized (message){
            if (markAsReadIfNeeded(message)) {
                return false;
            }
            if(removeMessageFromConversation(message)){
                return false;
            }
        }
        return true;
    }

    /**
     * Only non-single-chat messages can be filtered: chat-room messages take the chat room
     * manager's shouldNotify answer for the group id, others the not-disturb flag; a non-numeric
     * id is caught and gives false.
     */
    public static boolean isFilteredMessage(EMMessage message) {
        try {
            if (message.getChatType() != EMMessage.ChatType.Chat) {
                long QunId = Long.valueOf(ImHelper.getChatId(message));
                if (ChatRoomManager.getInstance().isChatRoomMessage(message)) {
                    return ChatRoomManager.getInstance().shouldNotify(QunId);
                } else {
                    return ImHelper.isNotDisturbGroup(QunId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    private static void notifyNewMessage(EMMessage message){
        String fromUserId = message.getFrom();
        // Messages without a sender or sent by the current user raise nothing; the unread count is
        // refreshed only for messages outside the chat in view, while the notifier is called
        // either way.
        if (TextUtils.isEmpty(fromUserId) || fromUserId.equals(String.valueOf(IMManager.getInstance().getCurrentUserId()))) {
            return;
        }
        if (!ImHelper.isCurrentChatMessage(message)) {
            ImHelper.refreshUnreadCount();
        }
        EaseUiManager.getInstance().getNotifier().onNewMessage(message);
    }
    public static void processMessages(List<EMMessage> messages) {
        try {
            if (messages == null || messages.isEmpty()) {
                return;
            }
            // The batch runs on the executor, so this returns before any message is handled.
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    for (EMMessage message : messages) {
                        if (leaveChatRoomIfNeeded(message)) {
                            continue;
                        }

                        // Designated messages are saved before the mute filter, so one in a muted
                        // group is still recorded.
                        if (DesignateMessageUtils.isDesignatedToMe(message)) {
                            DesignateMessageUtils.saveDesignateMessage(message);
                        }

                        if (isFilteredMessage(message)) {
                            continue;
                        }

                        if (shouldProcess(message)) {
                            notifyNewMessage(message);
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls shouldProcess on each message only for its side effects; emits false for a null or
     * empty list and true otherwise, then completes, and LATEST keeps only the newest value for a
     * slow subscriber.
     */
    public static Flowable<Boolean> processMessagesObservable(List<EMMessage> messages) {
        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) {
                if (messages == null || messages.isEmpty()) {
                    e.onNext(false);
                } else {
                    for (EMMessage message : messages) {
                        shouldProcess(message);
                    }
                    e.onNext(true);
                }
                e.onComplete();
            }
        }, BackpressureStrategy.LATEST);
    }

    /**
     * Returns true when filtering is disabled or the id is a contact's; an empty id gives false,
     * and a non-numeric one throws to the caller.
     */
    public static boolean isIgnoredUser(String userId) {
        if(EaseUiManager.getInstance().getSettingsProvider().isFilterDisabled()){
            return true;
        }
        if (!TextUtils.isEmpty(userId) && ContactsManager.getInstance().isContact(Long.valueOf(userId))) {
            return true;
        }
        return false;
    }

    public static void markConversationRead(EMConversation ec){
        if(EaseUiManager.getInstance().getSettingsProvider().isFilterDisabled()){
            return;
        }
        if(ec!=null){
            ec.markAllMessagesAsRead();
        }
    }

    private static ExecutorService getExecutor() {
        if (executor == null) {
            executor = ThreadPoolManager.getInstance().createExecutor();
        }
        return executor;
    }
}
