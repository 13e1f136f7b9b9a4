package com.welretra.radella.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The chat module's own preferences: the signed-in user id and the push token. */
public final class PreferenceUtils {
    private static final String PREFS_NAME = "im_preferences";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_FIREBASE_TOKEN = "firebase_token";

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveUserId(Context context, long userId) {
        prefs(context).edit().putLong(KEY_USER_ID, userId).apply();
    }

    public static long getUserId(Context context) {
        return prefs(context).getLong(KEY_USER_ID, 0L);
    }

    public static void saveFirebaseToken(Context context, String token) {
        prefs(context).edit().putString(KEY_FIREBASE_TOKEN, token).apply();
    }

    public static String getFirebaseToken(Context context) {
        return prefs(context).getString(KEY_FIREBASE_TOKEN, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }
}
