/*
 * Keeps boolean flags in the current user's "private_pref" file, so each uid sees its own values.
 */
package com.sytavik.welretra.repository;

import android.content.Context;

public class PrivatePreferences {

    private static final String PREF_NAME_PRIVATE = "private_pref";

    public static final String KEY_SKIP_NICK_NAME = "skip_nick_name";

    /**
     * The uid comes from UserSessionManager.getUserId, which is NO_USER_ID when nobody is stored.
     */
    public static boolean getPrivateBoolean(Context context, String key, boolean def) {
        return PreferenceStore.getBoolean(context, UserSessionManager.getInstance(context).getUserId(), PREF_NAME_PRIVATE, key, def);
    }

    public static void setPrivateBoolean(Context context, String key, boolean value) {
        PreferenceStore.putBoolean(context, UserSessionManager.getInstance(context).getUserId(), PREF_NAME_PRIVATE, key, value);
    }
}
