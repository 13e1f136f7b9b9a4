package com.welretra.radella.utils;

import com.sytavik.welretra.lib.util.Logger;
import com.welretra.radella.utils.log.LogUtils;

/**
 * Reports a caught error to the crash log (Logger's delegate) and the log, tagged fatal or not.
 */
public class ErrorReporter {
    public static void report(Throwable e, boolean fatal) {
        LogUtils.log("ErrorReporter", (fatal ? "fatal: " : "non-fatal: ") + e);
        LogUtils.e(e);
        Logger.logException(e);
    }
}
