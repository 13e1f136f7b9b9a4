package com.welretra.radella.gcm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * The push notifications of the screens: each notification's id comes from the screen it opens
 * and its key (getNotificationId), so a screen that shows that content cancels it
 * (cancelNotification / clearNotification with the same key). register() is called by a screen of
 * the signed-in identity: it cancels that screen's notification for the identity and, when the
 * push token has not reached the server yet, registers it (RegistrationIntentService).
 */
public class GcmRegistrar {
    public static int getNotificationId(Class<?> screen, String key) {
        return (screen.getName() + key).hashCode();
    }

    public static void register(Context context, String identityId) {
        cancelNotification(context, identityId);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false)) {
            context.startService(new Intent(context, RegistrationIntentService.class));
        }
    }

    /** Cancels the notification that opens this screen (context) for this key. */
    public static void cancelNotification(Context context, String key) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(getNotificationId(context.getClass(), key));
        }
    }

    public static void clearNotification(Context context, String key) {
        cancelNotification(context, key);
    }
}
