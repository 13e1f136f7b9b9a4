/*
 * Static logging facade that forwards error, debug and exception calls to a LogSink. getDelegate
 * creates the sink on first use as a NoOpLogger, so these calls discard their input. LogcatLogger
 * sends messages to Logcat.
 */
package com.sytavik.welretra.lib.util;

import android.util.Log;

public class Logger {
    private static LogSink delegate;

    private static LogSink getDelegate() {
        if (delegate==null) {
            delegate = new NoOpLogger();
        }

        return delegate;
    }

    public static void e(String tag, String message) {
        getDelegate().e(tag,message);
    }

    public static void d(String tag, String message) {
        getDelegate().d(tag,message);
    }

    public static void logException(Throwable e) {
        getDelegate().logException(e);
    }

    private interface LogSink {
        void e(String t, String m);
        void d(String t, String m);

        void logException(Throwable e);
    }

    private static class LogcatLogger implements LogSink {
        @Override
        public void e(String t, String m) {
            Log.e(t, m);
        }

        @Override
        public void d(String t, String m) {
            Log.d(t, m);
        }

        @Override
        public void logException(Throwable e) {
            // Exceptions go to standard error through printStackTrace rather than through Log.
            e.printStackTrace();
        }
    }

    private static class NoOpLogger implements LogSink {
        @Override
        public void e(String t, String m) {
        }

        @Override
        public void d(String t, String m) {
        }

        @Override
        public void logException(Throwable e) {

        }
    }
}
