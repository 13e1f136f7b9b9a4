package com.welretra.radella.im;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.locale.UrlHelper;
import app.qun.QunEntry;
import app.qun.QunMemberCache;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.protocol.model.Qun.QunMember;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.im.chat.chatui.ChatActivity;
import com.welretra.radella.im.easeui.EaseUiManager;
import com.welretra.radella.im.evententity.Counter;
import com.welretra.radella.im.evententity.EmptyMarker;
import com.welretra.radella.im.message.ImMessageHelper;
import com.welretra.radella.im.provider.EmojiconProvider;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat module's shared helpers: ids of messages, the unread count, groups from the group
 * cache, the signed-in user's session, and building and sending of app messages.
 */
public final class ImHelper {
    private ImHelper() {
    }

    /** The conversation a message belongs to: the other user of a one-to-one chat, else the group or room. */
    public static String getChatId(EMMessage message) {
        return message.conversationId();
    }

    public static String getConversationId(EMMessage message) {
        return getChatId(message);
    }

    public static String getMessageFrom(EMMessage message) {
        return message.getFrom();
    }

    /** True when the message belongs to the chat that is open on screen. */
    public static boolean isCurrentChatMessage(EMMessage message) {
        long current = ChatActivity.currentConversationId;
        return current != 0 && String.valueOf(current).equals(getChatId(message));
    }

    public static boolean isCurrentUser(long userId) {
        return userId == IMManager.getInstance().getCurrentUserId();
    }

    /** The official account's messages are never filtered as a stranger's. */
    public static boolean isExemptUser(long userId) {
        return userId == ContactsManager.getInstance().getOfficialUid();
    }

    /** The unread messages of one-to-one and group chats (chat rooms do not count). */
    public static long getUnreadCount() {
        if (EMClient.getInstance().getCurrentUser() == null) {
            return 0L;
        }
        long count = 0L;
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getType() != EMConversation.EMConversationType.ChatRoom) {
                count += conversation.getUnreadMsgCount();
            }
        }
        return count;
    }

    /** Posts the unread count (a Counter) for the badges. */
    public static void postUnreadEvent() {
        EventBus.getDefault().post(new Counter(getUnreadCount()));
    }

    public static void refreshUnreadCount() {
        postUnreadEvent();
    }

    /** Turns a stored file name into a URL on the files host; full URLs stay. */
    public static String resolveUrl(String url) {
        return UrlHelper.resolveUrl(url);
    }

    public static QunEntry getGroupInfo(long groupId) {
        return QunMemberCache.getInstance().getCachedGroup(groupId);
    }

    public static QunEntry getQunEntry(long groupId) {
        return getGroupInfo(groupId);
    }

    /** The cache holds the groups the user has joined. */
    public static QunEntry getJoinedGroup(long groupId) {
        return getGroupInfo(groupId);
    }

    public static boolean isGroupCached(long groupId) {
        return getGroupInfo(groupId) != null;
    }

    public static boolean isNotDisturbGroup(long groupId) {
        QunEntry entry = getGroupInfo(groupId);
        return entry != null && entry.notDisturb;
    }

    /** Loads the group into the cache in the background. */
    public static void preloadGroup(long groupId) {
        QunMemberCache.getInstance().loadGroup(groupId).subscribeOn(Schedulers.io())
                .subscribe(entry -> {
                }, Throwable::printStackTrace);
    }

    public static Observable<List<QunEntry>> getGroupListObservable(long groupId) {
        return QunMemberCache.getInstance().loadGroup(groupId).map(entry -> Collections.singletonList(entry));
    }

    public static Observable<List<QunMember>> fetchGroupMembers(long groupId) {
        return QunMemberCache.getInstance().listMembers(groupId, true);
    }

    /** Turns off push for the groups the user set to not disturb. */
    public static void syncNotDisturbConversations() {
        List<String> silent = new ArrayList<>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                try {
                    if (isNotDisturbGroup(Long.parseLong(conversation.conversationId()))) {
                        silent.add(conversation.conversationId());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!silent.isEmpty()) {
            IMManager.getInstance().updatePushForGroups(silent, true);
        }
    }

    /**
     * The emoji sets that the chat input's emoji menu shows as tabs (those with a tab icon), from
     * the app's emojicon provider; an empty list when another provider is set.
     */
    public static Observable<List> loadChatList() {
        return Observable.fromCallable(() -> {
            EaseUiManager.EmojiconInfoProvider provider = EaseUiManager.getInstance().getEmojiconProvider();
            return provider instanceof EmojiconProvider
                ? (List) ((EmojiconProvider) provider).getEmojiconGroups() : new ArrayList();
        });
    }

    public static UserSessionManager getRepository() {
        return UserSessionManager.getInstance(IMManager.getInstance().getContext());
    }

    /** The session's user, read again. */
    public static Observable<MResponse<RoleResult>> fetchUserInfo() {
        return Observable.fromCallable(() -> new MResponse<>(0, null, getRepository().getCurrentUser()));
    }

    public static boolean isNetworkConnected() {
        Context context = IMManager.getInstance().getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** False when no user is signed in to the app; the chat screens close then. */
    public static boolean checkLoginState(Activity activity) {
        return UserSessionManager.getInstance(activity).isLoggedIn();
    }

    /**
     * Logs in to IM again with the app session's user and IM password, as the application does
     * when the session's user is updated (the session hands out its user without the token).
     */
    public static void refreshLogin(Context context) {
        RoleResult user = UserSessionManager.getInstance(context).getCurrentUser();
        if (user == null || user.role == null) {
            return;
        }
        IMManager.getInstance().login(user.role.id, user.role.easemobpassword, user.role.nickname);
    }

    /** Tells the screens that show "connecting" that the IM connection of this user is up. */
    public static void sendTipToGroup(String userId) {
        if (!TextUtils.isEmpty(userId) && userId.equals(EMClient.getInstance().getCurrentUser())
                && EMClient.getInstance().isConnected()) {
            EventBus.getDefault().post(new EmptyMarker());
        }
    }

    /** A local text message that failed: saved in its conversation, so the chat shows it, and never sent. */
    public static EMMessage createFailedTxtMessage(String text, long conversationId, EMMessage.ChatType chatType) {
        EMMessage message = EMMessage.createTxtSendMessage(text, String.valueOf(conversationId));
        message.setChatType(chatType);
        message.setStatus(EMMessage.Status.FAIL);
        EMClient.getInstance().chatManager().saveMessage(message);
        return message;
    }

    /** A received text message with the given id, as if it had come from the server. */
    public static EMMessage buildReceiveMessage(String msgId, String text, String from, String to, long time,
                                                EMMessage.ChatType chatType) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setMsgId(msgId);
        message.addBody(new EMTextMessageBody(text));
        message.setFrom(from);
        message.setTo(to);
        message.setMsgTime(time);
        message.setChatType(chatType);
        message.setStatus(EMMessage.Status.SUCCESS);
        return message;
    }

    /** Stores a message in its conversation without sending it. */
    public static void saveMessage(EMMessage message) {
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    /** Sends a card (post, game, business card, group, voice live room) with its tip as text. */
    public static EMMessage sendCustomMessage(Object content, String tip, long userId, EMMessage.ChatType chatType, int type) {
        EMMessage message = EMMessage.createTxtSendMessage(tip, String.valueOf(userId));
        message.setChatType(chatType);
        ImMessageHelper.setExtendContent(message, type, content);
        EMClient.getInstance().chatManager().sendMessage(message);
        return message;
    }
}
