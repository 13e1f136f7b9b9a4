/*
 * Stores and reads the chat module's values in one private SharedPreferences file, reopened by
 * prefs on each call. Writes go through apply, so they reach memory at once and disk in the
 * background. The random chat user list is kept as one JSON string written by Gson and turned back
 * into a list on read. putString and getString reach the same file under any key the caller
 * chooses.
 */
package com.welretra.radella.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytavik.welretra.protocol.model.RandomChatUserInfo;

import java.util.List;

/** The chat module's own preferences: the signed-in user id, the push token and the random chat users last loaded. */
public final class PreferenceUtils {
    private static final String PREFS_NAME = "im_preferences";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_FIREBASE_TOKEN = "firebase_token";
    private static final String KEY_PRELOAD_USERS = "random_chat_preload_users";

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveUserId(Context context, long userId) {
        prefs(context).edit().putLong(KEY_USER_ID, userId).apply();
    }

    public static long getUserId(Context context) {
        // 0 is what a reader sees when no user id has been saved.
        return prefs(context).getLong(KEY_USER_ID, 0L);
    }

    public static void saveFirebaseToken(Context context, String token) {
        prefs(context).edit().putString(KEY_FIREBASE_TOKEN, token).apply();
    }

    public static String getFirebaseToken(Context context) {
        return prefs(context).getString(KEY_FIREBASE_TOKEN, null);
    }

    /**
     * The whole list is written as one JSON text and replaces the earlier one.
     */
    public static void savePreloadUserList(Context context, List<RandomChatUserInfo> users) {
        prefs(context).edit().putString(KEY_PRELOAD_USERS, new Gson().toJson(users)).apply();
    }

    /** The random chat users saved last, or null when none were saved. */
    public static List<RandomChatUserInfo> getPreloadUserList(Context context) {
        String json = prefs(context).getString(KEY_PRELOAD_USERS, null);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // RandomChatUserInfo objects rather than maps.
        return json == null ? null : new Gson().fromJson(json, new TypeToken<List<RandomChatUserInfo>>() {}.getType());
    }

    /**
     * Free keys share the file with the fixed keys above, so passing one of those names would
     * overwrite that value.
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }
}
