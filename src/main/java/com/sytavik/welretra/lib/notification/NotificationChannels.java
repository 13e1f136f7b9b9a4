/*
 * Creates the app's notification channels on Android O and later, and picks which chat channel a
 * message should use. Four chat channels differ only in whether they play sound and vibrate, so a
 * user's sound and vibration preferences are expressed by choosing a channel ID. A fifth channel,
 * at default importance, is created for subscriptions. loadSettings returns the stored latest
 * user, whose role flags feed channelIdFor.
 */
package com.sytavik.welretra.lib.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.sytavik.welretra.lib.R;
import com.sytavik.welretra.repository.LatestUser;
import com.sytavik.welretra.repository.LatestUserRepository;

import io.reactivex.Observable;

public class NotificationChannels {
    /**
     * These IDs should stay fixed: channelIdFor returns them, and the system keys each created
     * channel by its ID, so a changed ID makes createChannels add a new channel beside the old
     * one.
     */
    public static final String CHAT_CHANNEL_ID = "menamobile_im_chat_channel";
    public static final String CHAT_CHANNEL_WITHOUT_SOUND_ID = "menamobile_im_chat_channel_without_sound";
    public static final String CHAT_CHANNEL_WITHOUT_VIBRATOR_ID = "menamobile_im_chat_channel_without_vibrator";
    public static final String CHAT_CHANNEL_WITHOUT_VIBRATOR_SOUND_ID = "menamobile_im_chat_channel_without_vibrator_sound";

    public static final String SUBSCRIBE_CHANNEL_ID = "menamobile_im_subscribe_channel";
    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel newChannel(String channelId, String name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createChatChannelWithoutVibratorSound(NotificationManager nmgr, String name, int importance) {
        NotificationChannel iChatCh = newChannel(CHAT_CHANNEL_WITHOUT_VIBRATOR_SOUND_ID, name, importance);

        // A null sound plus a single zero-length pattern with vibration disabled make this channel
        // both silent and still.
        iChatCh.setSound(null, null);
        iChatCh.enableVibration(false);
        iChatCh.setVibrationPattern(new long[] {0});

        nmgr.createNotificationChannel(iChatCh);
    }
    @TargetApi(Build.VERSION_CODES.O)
    private static void createChatChannelWithoutVibrator(NotificationManager nmgr, String name, int importance) {
        NotificationChannel iChatCh = newChannel(CHAT_CHANNEL_WITHOUT_VIBRATOR_ID, name, importance);
        iChatCh.enableVibration(false);
        iChatCh.setVibrationPattern(new long[] {0});
        nmgr.createNotificationChannel(iChatCh);
    }
    @TargetApi(Build.VERSION_CODES.O)
    private static void createChatChannelWithoutSound(NotificationManager nmgr, String name, int importance) {
        NotificationChannel iChatCh = newChannel(CHAT_CHANNEL_WITHOUT_SOUND_ID, name, importance);
        iChatCh.setSound(null, null);
        iChatCh.enableVibration(true);
        // The pattern is in milliseconds: wait 0, vibrate 180, pause 80, vibrate 120.
        iChatCh.setVibrationPattern(new long[] {0, 180, 80, 120});
        nmgr.createNotificationChannel(iChatCh);
    }
    @TargetApi(Build.VERSION_CODES.O)
    private static void createChatChannel(NotificationManager nmgr, String name, int importance) {
        NotificationChannel iChatCh = newChannel(CHAT_CHANNEL_ID, name, importance);
        iChatCh.enableVibration(true);
        iChatCh.setVibrationPattern(new long[] {0, 180, 80, 120});
        nmgr.createNotificationChannel(iChatCh);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createSubscribeChannel(Context context, NotificationManager nmgr) {
        nmgr.createNotificationChannel(newChannel(SUBSCRIBE_CHANNEL_ID, context.getString(R.string.notificationchannel_name_subscribe), NotificationManager.IMPORTANCE_DEFAULT));
    }

    /**
     * Below API 26 nothing is created, because channels do not exist there. Creating a channel
     * whose ID already exists does not reset the user's settings for it, so this can run on every
     * start.
     */
    public static void createChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nmgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String nameChat = context.getString(R.string.notificationchannel_name_chat);

            createChatChannel(nmgr, nameChat, NotificationManager.IMPORTANCE_HIGH);
            // Appending one, two or three dots gives the four chat channels distinct names from
            // the same string resource.
            createChatChannelWithoutSound(nmgr, nameChat + ".", NotificationManager.IMPORTANCE_HIGH);
            createChatChannelWithoutVibrator(nmgr, nameChat + "..", NotificationManager.IMPORTANCE_HIGH);
            createChatChannelWithoutVibratorSound(nmgr, nameChat + "...", NotificationManager.IMPORTANCE_HIGH);
            createSubscribeChannel(context, nmgr);
        }
    }

    public static Observable<LatestUser> loadSettings(Context context) {
        return LatestUserRepository.load(context);
    }

    /**
     * Example: beepOnMessage false with vibrateOnMessage true returns the without-sound ID. Both
     * false returns the without-vibrator-sound ID. Both true, or a null user or role, returns the
     * default chat ID.
     */
    public static String channelIdFor(LatestUser user) {
        if (user == null || user.getRole() == null) {
            return CHAT_CHANNEL_ID;
        } else if (!(user.getRole().beepOnMessage || user.getRole().vibrateOnMessage)) {
            return CHAT_CHANNEL_WITHOUT_VIBRATOR_SOUND_ID;
        } else if (!user.getRole().beepOnMessage) {
            return CHAT_CHANNEL_WITHOUT_SOUND_ID;
        } else if (!user.getRole().vibrateOnMessage) {
            return CHAT_CHANNEL_WITHOUT_VIBRATOR_ID;
        } else {
            return CHAT_CHANNEL_ID;
        }
    }
}
