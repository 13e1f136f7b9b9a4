package com.welretra.radella.im.badge;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The count shown on the launcher icon for chat notifications. It is kept in preferences and
 * set on each notification as its number, which launchers show as the badge.
 */
public final class BadgeHelper {
    private static final String PREFS_NAME = "im_badge";
    private static final String KEY_COUNT = "count";

    private BadgeHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getBadgeCount(Context context) {
        return prefs(context).getInt(KEY_COUNT, 0);
    }

    /** Counts one more when increment is set, and puts the count on the notification. */
    public static void updateNotificationBadge(Context context, Notification notification, boolean increment) {
        int count = getBadgeCount(context);
        if (increment) {
            count++;
            prefs(context).edit().putInt(KEY_COUNT, count).apply();
        }
        if (notification != null) {
            notification.number = count;
        }
    }

    public static void clearBadgeCount(Context context) {
        prefs(context).edit().putInt(KEY_COUNT, 0).apply();
    }
}
