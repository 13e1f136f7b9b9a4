/*
 * File-system helpers that pick cache and external directories, delete file trees, check and
 * create paths, copy files and read a video file's duration. Most failures come back as return
 * values (null, -1, 0 or false), sometimes with a printed stack trace. Calls made outside a try
 * block can still throw.
 */
package com.welretra.radella.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.internal.Util;

public class StorageUtils {

    /**
     * Uses the internal cache only when external storage is both not mounted and removable; in
     * every other case it takes the external cache directory.
     */
    public static String getCacheDirPath(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            return context.getCacheDir().getPath();
        } else {
            return context.getExternalCacheDir().getPath();
        }
    }

    /**
     * When storage is mounted, returns the app's external directory for type, or a private
     * internal directory from getDir if that is null. Returns null when storage is not mounted or
     * an exception is thrown.
     */
    public static String getExternalDirPath(Context context, String type) {
        String path = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File dir = context.getExternalFilesDir(type);
                if (dir != null) {
                    path = dir.getPath();
                } else {
                    dir = context.getDir(type, Context.MODE_PRIVATE);
                    if (dir != null) {
                        path = dir.getPath();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Deletes the children depth-first before the directory itself, because File.delete removes
     * only empty directories. A path that does not exist is ignored, and the results of delete are
     * not checked.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory() && file.exists()) {
            File[] childs = file.listFiles();
            if (childs != null && childs.length > 0) {
                for (File child : childs) {
                    deleteRecursively(child);
                }
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * True only for a path that exists and has a length above zero; a null or empty path gives
     * false.
     */
    public static boolean isNonEmptyFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.length() > 0;
    }

    /**
     * Creates any missing parent directories of path and returns a File for it without creating
     * the file itself; context is not used.
     */
    public static File ensureParentDir(Context context, String path) {
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * Copies in 1 KB chunks and returns 0 on success or -1 on any exception, such as a missing
     * source file. The explicit closes let errors raised on close reach the catch, and the finally
     * block closes both streams again quietly for the failure path.
     */
    public static int copyFile(String oldPath, String newPath) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            int byteread = 0;

            inStream = new FileInputStream(oldPath); // 读入原文件
            fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            while ((byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.close();
            return 0;
        } catch (Exception e) {
            return -1;
        } finally {
            Util.closeQuietly(inStream);
            Util.closeQuietly(fs);
        }
    }

    /**
     * Returns the duration metadata, in milliseconds, of an existing non-empty local file that
     * passes the b_2 check. Otherwise it returns 0, including when the metadata is missing or is
     * not a number.
     */
    public static int getVideoDuration(String videoUrl) {
        try {
            if (!TextUtils.isEmpty(videoUrl)) {
                if (StorageUtils.isNonEmptyFile(videoUrl)) {
                    if(com.luck.picture.lib.i.b_2.i(com.luck.picture.lib.i.b_2.a(new File(videoUrl)))) {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try {
                            mmr.setDataSource(videoUrl);
                            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            if (!TextUtils.isEmpty(duration)) {
                                return Integer.parseInt(duration);
                            }
                        } finally {
                            // The retriever is released on every path, and an error from release
                            // is only printed, so it cannot replace the duration already being
                            // returned.
                            try {
                                mmr.release();
                            } catch (Exception releaseError) {
                                releaseError.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
