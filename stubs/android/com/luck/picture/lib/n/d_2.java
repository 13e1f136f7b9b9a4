// Stand-in for PictureSelector 2.2 (com.luck.picture.lib; that version is not served), under the
// shrunk names the app calls: the double-tap guard (DoubleUtils).
package com.luck.picture.lib.n;

public final class d_2 {
    private static final long INTERVAL_MS = 800;
    private static long lastClickMs;

    private d_2() {
    }

    /** True when called again within 800 ms of the last call that passed. */
    public static synchronized boolean a() {
        long now = android.os.SystemClock.elapsedRealtime();
        if (now - lastClickMs < INTERVAL_MS) {
            return true;
        }
        lastClickMs = now;
        return false;
    }
}
