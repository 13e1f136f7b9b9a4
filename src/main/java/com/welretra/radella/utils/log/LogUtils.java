/*
 * Logcat wrappers: the short forms log under the shared "Radella" tag or under one the caller
 * gives. debug and d log at debug level. info, print and log log at info level. The four Throwable
 * methods log at error level with the stack trace. String.valueOf turns a null message into
 * "null".
 */
package com.welretra.radella.utils.log;

import android.util.Log;

/**
 * Logcat helpers under the app's default tag.
 */
public class LogUtils {
    private static final String TAG = "Radella";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * The value is joined through string concatenation, so null prints as "null".
     */
    public static void debug(String label, Object value) {
        Log.d(TAG, label + ": " + value);
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void print(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logError(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
