/*
 * Estimates server time by adding the time elapsed since the last sync to the synced server time.
 */
package com.sytavik.accountkit.account;

import android.os.SystemClock;

public class ServerClock {

    private static long serverTimeMs; // 最后一次同步时的服务器时间, 零表示还未同步过
    private static long localBootTime; // 最后一次同步时的设备开机时间, 与服务器时间一起记录

    private ServerClock() {
    }

    public static synchronized void sync(long serverTime) {
        serverTimeMs = serverTime;
        localBootTime = SystemClock.elapsedRealtime();
    }

    public static synchronized long now() {
        // Before any sync it uses the device clock; after syncing 1000000 at boot time 5000, a
        // read at 8000 gives 1003000.
        return serverTimeMs == 0 ? System.currentTimeMillis()
                : SystemClock.elapsedRealtime() - localBootTime + serverTimeMs;
    }
}
