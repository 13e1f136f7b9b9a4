// Stand-in for the IM SDK's EMLog (the real SDK is not served): logs to logcat and keeps the lines
// that EMClient.compressLogs writes out.
package com.hyphenate.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EMLog {
    private static final int MAX_LINES = 1000;
    private static final List<String> lines = new ArrayList<>();

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        keep("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        keep("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        keep("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        keep("E", tag, msg);
    }

    private static synchronized void keep(String level, String tag, String msg) {
        if (lines.size() >= MAX_LINES) {
            lines.remove(0);
        }
        lines.add(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(lines);
    }
}
