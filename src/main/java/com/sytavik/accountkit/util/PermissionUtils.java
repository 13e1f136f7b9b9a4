package com.sytavik.accountkit.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Utility class for runtime permission checks.
 */
public class PermissionUtils {

    private PermissionUtils() {
        // private constructor
    }

    /**
     * Checks if permission granted.
     *
     * @param context Context
     * @param permission Permission string
     * @return true if granted
     */
    public static boolean checkPermission(Context context, String permission) {
        // Also passes when, during an IPC call, the calling process holds the permission; outside
        // IPC it checks this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

}
