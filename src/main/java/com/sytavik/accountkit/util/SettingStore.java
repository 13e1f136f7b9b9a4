package com.sytavik.accountkit.util;

import android.content.Context;

/**
 * Holds no state: every read returns "" whatever was put, so callers such as resolveDeviceId
 * always reach their fallback steps.
 */
public class SettingStore {

    private SettingStore() {
        // private constructor
    }

    /**
     * Get setting value by key.
     *
     * @param context Context
     * @param key setting key
     * @return always an empty string
     */
    public static String getSetting(
            Context context,
            String key
    ) {
        return "";
    }

    /**
     * Save setting value; does nothing.
     *
     * @param context Context
     * @param key setting key
     * @param value setting value
     */
    public static void putSetting(
            Context context,
            String key,
            String value
    ) {
    }
}
