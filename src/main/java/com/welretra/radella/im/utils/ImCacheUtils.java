package com.welretra.radella.im.utils;

import android.content.Context;

import java.io.File;

/** The folder the chat screens keep picked and compressed media in. */
public final class ImCacheUtils {
    private static final String CACHE_DIR = "im_cache";

    private ImCacheUtils() {
    }

    /** The cache folder's path, made when missing. */
    public static String getCacheDirCreated(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Deletes what the cache folder holds; the folder stays. */
    public static void clearCache(Context context) {
        if (context == null) {
            return;
        }
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
