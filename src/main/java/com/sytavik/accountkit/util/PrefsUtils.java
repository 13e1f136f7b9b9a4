/*
 * Typed wrappers over one private SharedPreferences file named by PREFS_NAME. Each put creates an
 * editor, writes one key and calls commit, returning whether the write reached storage. Each get
 * returns the stored value or the caller's default. PrefsKeys holds key names shared with other
 * classes, such as the id key that DeviceInfo stores.
 */
package com.sytavik.accountkit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SharedPreferences wrapper for safe persistence.
 */
public class PrefsUtils {

    private static final String PREFS_NAME = "mena.accountkit.prefs";

    private static final SharedPreferences getPrefs(Context context) {
        // Uses the application context so every caller reaches the same file, whatever Context it
        // passes.
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // -------------------- boolean --------------------

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            // commit writes synchronously and returns success, so it blocks the calling thread on
            // disk I/O.
            return editor.commit();
        }
        return false;
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences prefs = getPrefs(context);
        return (prefs != null) ? prefs.getBoolean(key, defValue) : defValue;
    }

    // -------------------- string --------------------

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        // A null or empty key is rejected with false; the other put methods do not check the key.
        if (prefs != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            return editor.commit();
        }
        return false;
    }

    public static String getString(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        // A missing key returns null rather than a default.
        return (prefs != null) ? prefs.getString(key, null) : null;
    }

    // -------------------- int --------------------

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            return editor.commit();
        }
        return false;
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences prefs = getPrefs(context);
        return (prefs != null) ? prefs.getInt(key, defValue) : defValue;
    }

    // -------------------- long --------------------

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            return editor.commit();
        }
        return false;
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences prefs = getPrefs(context);
        return (prefs != null) ? prefs.getLong(key, defValue) : defValue;
    }

    // -------------------- float --------------------

    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(key, value);
            return editor.commit();
        }
        return false;
    }

    public static float getFloat(Context context, String key, float defValue) {
        SharedPreferences prefs = getPrefs(context);
        return (prefs != null) ? prefs.getFloat(key, defValue) : defValue;
    }

    // -------------------- keys --------------------

    public interface PrefsKeys {
        String AUTO_LOGIN_KEY = "auto_login";
        /**
         * Also written as the key part inside DeviceInfo's external id file.
         */
        String MID_KEY = "mid";
    }
}
