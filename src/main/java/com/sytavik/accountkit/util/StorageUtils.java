package com.sytavik.accountkit.util;

import android.os.Environment;

/**
 * Utility class for storage-related operations.
 */
public class StorageUtils {

    private StorageUtils() {
        // private constructor
    }

    /**
     * Returns the absolute path of external storage.
     */
    public static String getExternalPath() {
        // Returns a path even when storage is not mounted; check isExternalMounted before using
        // it.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Checks if external storage is mounted.
     */
    public static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState()
        );
    }
}
