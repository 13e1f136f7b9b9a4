package com.welretra.radella.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.chat.EMClient;

/**
 * Keeps the IM connection up after a login: while not in short connection mode it checks every
 * CHECK_INTERVAL whether the SDK is still connected and logs in again when it is not. Short
 * connection mode (after logout or repeated auth failures) stops the checks.
 */
public final class ConnectionKeeper {
    static final long CHECK_INTERVAL = 30_000L;
    public static volatile boolean shortConnectionMode = true;

    private static Handler handler;
    private static Runnable check;

    private ConnectionKeeper() {
    }

    public static synchronized void start(final Context context) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (check != null) {
            handler.removeCallbacks(check);
        }
        check = new Runnable() {
            @Override
            public void run() {
                if (shortConnectionMode) {
                    return;
                }
                if (!EMClient.getInstance().isConnected()) {
                    ImHelper.refreshLogin(context);
                }
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        };
        handler.postDelayed(check, CHECK_INTERVAL);
    }
}
