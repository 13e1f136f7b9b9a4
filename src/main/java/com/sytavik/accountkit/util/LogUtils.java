package com.sytavik.accountkit.util;

/**
 * Internal logging utility for Mena Account Kit.
 * Logging is disabled; the methods do nothing.
 */
public class LogUtils {

    /**
     * ResourceUtils also uses this tag with android.util.Log directly, and those messages are not
     * silenced.
     */
    public static final String TAG = "MenaAccountKit";

    /**
     * Logs a string under a category.
     *
     * @param category category name
     * @param msg      log message
     */
    public static void logString(String category, String msg) {
    }

    /**
     * Logs an object under a tag.
     *
     * @param tag tag name
     * @param obj object to log
     */
    public static void logObject(String tag, Object obj) {
    }
}
