// Stand-in for PictureSelector 2.2 (com.luck.picture.lib; that version is not served), under the
// shrunk names the app calls: the double-tap guard (DoubleUtils).
package com.luck.picture.lib.n;

public final class d_2 {
    private static final long INTERVAL_MS = 800;
    /** -1 before the first call: the first tap always passes. */
    private static long lastClickMs = -1;

    private d_2() {
    }

    /** True when called again within 800 ms of the last call that passed. */
    public static synchronized boolean a() {
        long now = android.os.SystemClock.elapsedRealtime();
        // A clock behind the last tap (a restarted uptime) counts as no recent tap.
        if (lastClickMs >= 0 && now >= lastClickMs && now - lastClickMs < INTERVAL_MS) {
            return true;
        }
        lastClickMs = now;
        return false;
    }
}
