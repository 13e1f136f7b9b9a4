/*
 * Reads and writes SharedPreferences values in files scoped per user. Each call opens the file
 * named uid + "_" + pref_name through PrefsUtil, so uid 42 with "user" gives the file "42_user".
 * Writers use commit, which writes synchronously on the calling thread. Writers print and swallow
 * any exception, so a failed write is not reported to the caller.
 */
package com.sytavik.welretra.repository;

import android.content.Context;
import android.content.SharedPreferences;

import app.locale.PrefsUtil;

public class PreferenceStore {

    public static void putString(Context context, long uid, String pref_name, String key, String value) {
        try {
            SharedPreferences sp = PrefsUtil.getPrefs(context, Long.toString(uid) + "_" + pref_name);
            sp.edit().putString(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the key is absent. No exception is caught here, so a failure reaches the
     * caller.
     */
    public static String getString(Context context, long uid, String pref_name, String key) {
        final SharedPreferences sp = PrefsUtil.getPrefs(context, Long.toString(uid) + "_" + pref_name);
        return sp.getString(key, "");
    }

    /**
     * Returns def when the key is absent.
     */
    public static long getLong(Context context, long uid, String pref_name, String key, long def) {
        final SharedPreferences sp = PrefsUtil.getPrefs(context, Long.toString(uid) + "_" + pref_name);
        return sp.getLong(key, def);
    }

    public static void putLong(Context context, long uid, String pref_name, String key, long value) {
        try {
            SharedPreferences sp = PrefsUtil.getPrefs(context, Long.toString(uid) + "_" + pref_name);
            sp.edit().putLong(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putBoolean(Context context, long uid, String pref_name, String key, boolean value) {
        try {
            SharedPreferences sp = PrefsUtil.getPrefs(context, Long.toString(uid) + "_" + pref_name);
            sp.edit().putBoolean(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the caller's default both when the key is absent and when opening or reading the
     * file throws.
     */
    public static boolean getBoolean(Context context, long uid, String pref_name, String key, boolean def) {
        try {
            SharedPreferences sp = PrefsUtil.getPrefs(context, Long.toString(uid) + "_" + pref_name);
            return sp.getBoolean(key, def);
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    /**
     * The text helpers read and write the fixed key "text" inside the given file.
     */
    public static void putText(Context context, long uid, String pref_name, String value) {
        putString(context, uid, pref_name, "text", value);
    }

    public static String getText(Context context, long uid, String pref_name) {
        return getString(context, uid, pref_name, "text");
    }

}
