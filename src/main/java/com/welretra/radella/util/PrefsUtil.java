/*
 * Typed get and put helpers over the application's default SharedPreferences. Every call resolves
 * the preferences from the application context, so all callers share one store whatever Context
 * they pass. Writes use commit(), which writes synchronously and reports whether it succeeded.
 * Reads return the caller's default when the key is absent, or null for strings.
 */
package com.welretra.radella.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PrefsUtil {

    private static final SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putFloat(key, value);

            // commit blocks the calling thread until the value is written, unlike apply, and its
            // boolean becomes this method's result.
            return prefsEditor.commit();
        }
        return false;
    }

    public static String getString(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            // An absent key returns null, while a key holding a non-string value makes getString
            // throw ClassCastException.
            return prefs.getString(key, null);
        }

        return null;
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        // Only putString rejects an empty or null key, returning false without writing; the other
        // setters accept any key.
        if (prefs != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(key, value);
            return prefsEditor.commit();
        }

        return false;
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putLong(key, value);
            return prefsEditor.commit();
        }
        return false;
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            // As with every getter here, the stored value must have been written as the same type,
            // or SharedPreferences throws ClassCastException.
            return prefs.getFloat(key, defaultValue);
        }
        return defaultValue;
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt(key, value);
            return prefsEditor.commit();
        }
        return false;
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            // For example, getLong(ctx, key, -1L) gives -1 until putLong has stored a value for
            // that key.
            return prefs.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            return prefs.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(key, value);
            return prefsEditor.commit();
        }
        return false;
    }

    /**
     * Reads back what putBoolean stored under the same key, or defaultValue if nothing has been
     * stored.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            return prefs.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }
}
