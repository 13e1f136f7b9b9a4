package com.welretra.radella.im.easeui;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.easeui.menu.EaseEmojiconPagerView;
import com.welretra.radella.im.easeui.notifier.EaseNotifier;
import com.welretra.radella.im.emojicon.EaseEmojicon;
import com.welretra.radella.im.emojicon.EmojiconGroup;

import java.util.List;
import java.util.Map;

/**
 * The chat UI layer over the IM SDK: it starts the SDK client once and holds the plug-ins that
 * the app registers (IMManager.registerPlugins): notification settings and texts, contact users
 * and emojicons.
 */
public final class EaseUiManager {
    /** The user's notification settings; the app hands in NotificationSettingsProvider. */
    public interface SettingsProvider {
        boolean shouldVibrate(EMMessage message);

        boolean shouldBeep(EMMessage message);

        boolean shouldNotify(EMMessage message);

        boolean shouldShowDetail();

        boolean allowStrangerMessage();

        boolean isNotifyEnabled();

        /** With stranger messages allowed, strangers' messages are not filtered out. */
        default boolean isFilterDisabled() {
            return allowStrangerMessage();
        }
    }

    public interface UserProvider {
        WelretraContactUser getContactUser(String userId);
    }

    public interface EmojiconInfoProvider {
        EaseEmojicon findEmojicon(String key);

        default EaseEmojicon getEmojicon(String key) {
            return findEmojicon(key);
        }

        /** The provider's own pages for the group in the emoji panel; null for the plain grid. */
        List<View> getPagerViews(Context context, EmojiconGroup emojiconGroup, EaseEmojiconPagerView.EaseEmojiconPagerViewListener listener);

        Map<String, Object> getExtras();
    }

    /** Conversation chores the chat screens ask for. */
    public static final class ChatHelper {
        /** Marks every message of the conversation read and refreshes the unread count. */
        public void markRead(long chatId) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(String.valueOf(chatId));
            if (conversation != null) {
                conversation.markAllMessagesAsRead();
                ImHelper.refreshUnreadCount();
            }
        }
    }

    private static final EaseUiManager instance = new EaseUiManager();

    private boolean initialized;
    private EaseNotifier notifier;
    private SettingsProvider settingsProvider;
    private UserProvider contactUserProvider;
    private EmojiconInfoProvider emojiconProvider;
    private final ChatHelper chatHelper = new ChatHelper();

    private EaseUiManager() {
    }

    public static EaseUiManager getInstance() {
        return instance;
    }

    /** Starts the SDK client; false when it was started already. */
    public synchronized boolean init(Application application, EMOptions options) {
        if (initialized) {
            return false;
        }
        EMClient.getInstance().init(application, options);
        notifier = new EaseNotifier(application);
        initialized = true;
        return true;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    public void setNotificationSettingsProvider(SettingsProvider provider) {
        this.settingsProvider = provider;
    }

    public SettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    /** The settings decide which messages notify. */
    public SettingsProvider getMessageFilter() {
        return settingsProvider;
    }

    public void setContactUserProvider(UserProvider provider) {
        this.contactUserProvider = provider;
    }

    public UserProvider getContactUserProvider() {
        return contactUserProvider;
    }

    public void setEmojiconProvider(EmojiconInfoProvider provider) {
        this.emojiconProvider = provider;
    }

    public EmojiconInfoProvider getEmojiconProvider() {
        return emojiconProvider;
    }

    public ChatHelper getChatHelper() {
        return chatHelper;
    }
}
