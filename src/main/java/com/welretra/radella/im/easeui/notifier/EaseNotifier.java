/*
 * Posts one notification per allowed incoming message through NotificationCompat, taking every
 * shown value from the NotifierInfoProvider and gating on EaseUiManager's SettingsProvider. A
 * provider must be set first; without one, onNewMessage shows nothing and
 * clearConversationNotifications does nothing. shownIds records the ids posted through this
 * instance so clearAllNotifications can cancel them. All three public operations are synchronized
 * on the instance and share that set.
 */
package com.welretra.radella.im.easeui.notifier;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.easeui.EaseUiManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows a notification for each new chat message that the settings and the info provider allow,
 * one per notification id (a chat or group), and removes them again.
 */
public class EaseNotifier {
    /** The chat notification channel (NotificationChannels.CHAT_CHANNEL_ID). */
    static final String CHANNEL_ID = "menamobile_im_chat_channel";

    /** Supplies what each notification shows; the app hands in NotificationInfoProvider. */
    public interface NotifierInfoProvider {
        int getNotificationIcon(EMMessage message);

        void recordMessage(EMMessage message);

        String getTitle(EMMessage message);

        void clear();

        boolean isNotificationAllowed(EMMessage message);

        String getContent(EMMessage message);

        String getSummary(EMMessage message);

        /**
         * Used both as the notification id and as the PendingIntent request code, so a later
         * message with the same id replaces the earlier notification.
         */
        int getNotificationId(EMMessage message);

        Intent getClickIntent(Context context, EMMessage message);

        int getDefaultId();

        /**
         * clearConversationNotifications cancels the int returned here, so it only removes a
         * chat's notification when it agrees with getNotificationId for that chat.
         */
        int toIntId(long id);

        void removeNotification(int id);
    }

    private final Context context;
    private NotifierInfoProvider infoProvider;
    /**
     * Ids posted successfully since the last clearAllNotifications; as a set, many messages of one
     * chat count once.
     */
    private final Set<Integer> shownIds = new HashSet<>();

    public EaseNotifier(Context context) {
        // Keeps the application context when there is one, so this long-lived object does not hold
        // an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setNotificationInfoProvider(NotifierInfoProvider provider) {
        this.infoProvider = provider;
    }

    public NotifierInfoProvider getNotificationInfoProvider() {
        return infoProvider;
    }

    /** Shows or updates the notification of the message's chat; returns whether one was shown. */
    public synchronized boolean onNewMessage(EMMessage message) {
        EaseUiManager.SettingsProvider settings = EaseUiManager.getInstance().getSettingsProvider();
        // A null settings provider only disables the settings checks below, while a null provider
        // or message stops here.
        if (message == null || infoProvider == null) {
            return false;
        }
        // Both settings checks must pass: the global switch and the per-message decision.
        if (settings != null && (!settings.isNotifyEnabled() || !settings.shouldNotify(message))) {
            return false;
        }
        if (!infoProvider.isNotificationAllowed(message)) {
            return false;
        }
        // Recorded before any getter runs, so the title, content and summary are built after this
        // message is in the provider.
        infoProvider.recordMessage(message);
        int id = infoProvider.getNotificationId(message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(infoProvider.getNotificationIcon(message))
                .setContentTitle(infoProvider.getTitle(message))
                .setContentText(infoProvider.getContent(message))
                .setTicker(infoProvider.getSummary(message))
                .setWhen(message.getMsgTime())
                .setAutoCancel(true);
        Intent intent = infoProvider.getClickIntent(context, message);
        if (intent != null) {
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code; FLAG_IMMUTABLE exists from Android 6 and is required from Android 12.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // Using id as the request code keeps each chat's PendingIntent separate, since intents
            // that differ only in extras would otherwise match one another.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent, flags));
        }
        if (settings != null) {
            // Starts from no sound and no vibration; for example, beep and vibrate both true give
            // DEFAULT_SOUND | DEFAULT_VIBRATE. Without settings, the builder's defaults are left
            // unset.
            int defaults = 0;
            if (settings.shouldBeep(message)) {
                defaults |= NotificationCompat.DEFAULT_SOUND;
            }
            if (settings.shouldVibrate(message)) {
                defaults |= NotificationCompat.DEFAULT_VIBRATE;
            }
            builder.setDefaults(defaults);
        }
        try {
            // A SecurityException from notify makes the method return false, and the id is not
            // recorded.
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
        shownIds.add(id);
        return true;
    }

    public synchronized void clearAllNotifications() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Only ids posted through this instance are cancelled.
        for (Integer id : shownIds) {
            manager.cancel(id);
        }
        shownIds.clear();
        if (infoProvider != null) {
            infoProvider.clear();
        }
    }

    /** Removes the notification of the chat or group with this id. */
    public synchronized void clearConversationNotifications(long conversationId) {
        if (infoProvider == null) {
            return;
        }
        // Same int mapping as onNewMessage's id, so the cancel, the set removal and the provider's
        // removal all target one notification.
        int id = infoProvider.toIntId(conversationId);
        NotificationManagerCompat.from(context).cancel(id);
        shownIds.remove(id);
        infoProvider.removeNotification(id);
    }
}
