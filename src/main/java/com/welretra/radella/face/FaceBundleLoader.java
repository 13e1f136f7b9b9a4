/*
 * Reads effect bundles into byte arrays and hands them to the faceunity wrapper, either to set the
 * engine up, to load extra data, or to create an item whose integer handle is returned. Bundles
 * come from the app assets under face/ or, for downloaded props, from the directory given by
 * FaceConfig.getPropDir. A downloaded file is used only if its canonical path lies inside that
 * directory and its length equals info.filesize. A wrong length deletes the file, so needsDownload
 * then asks for it again. Failures are printed and turned into 0, null or a silent return instead
 * of exceptions.
 */
package com.welretra.radella.face;

import android.content.Context;
import android.util.Log;

import com.faceunity.wrapper.faceunity;
import com.sytavik.welretra.protocol.model.PropInfo;
import com.welretra.radella.face.FaceAuth.AuthPack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FaceBundleLoader
{
    private static final String TAG = "com.welretra.radella.face.o";

    /**
     * Loads face/ardata_ex.bundle into the wrapper; any exception is printed and swallowed, so
     * callers get no signal of failure.
     */
    public static void loadArData(Context context) {
        try {
            InputStream is = context.getAssets().open("face/ardata_ex.bundle");
            // The buffer is sized from available() and filled by a single read; every loader below
            // follows the same pattern.
            int buffSize = is.available();
            byte[] buffer = new byte[buffSize];
            is.read(buffer);
            is.close();
            faceunity.fuLoadExtendedARData(buffer);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Returns the handle from fuCreateItemFromPackage, or 0 when reading the asset fails.
     */
    public static int createBeautificationItem(Context context)
    {
        try {
            InputStream is = context.getAssets().open("face/face_beautification.bundle");
            int buffSize = is.available();
            byte[] buffer = new byte[buffSize];
            is.read(buffer);
            is.close();
            return faceunity.fuCreateItemFromPackage(buffer);
        }catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void initV3(Context context)
    {
        try {
            InputStream is = context.getAssets().open("face/v3.bundle");
            int buffSize = is.available();
            byte[] buffer = new byte[buffSize];
            int len = is.read(buffer);
            is.close();
            // Setup receives the v3 bundle and the auth bytes from AuthPack, with null for the
            // second argument.
            faceunity.fuSetup(buffer, null, AuthPack.getAuthData());
            Log.i(TAG, "fuSetup v3 len " + len);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadAnimModel(Context context) {
        try {
            InputStream is = context.getAssets().open("face/anim_model.bundle");
            int buffSize = is.available();
            byte[] buffer = new byte[buffSize];
            is.read(buffer);
            is.close();
            faceunity.fuLoadAnimModel(buffer);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the prop file, or null if it resolves outside the prop directory or canonicalisation
     * fails. Example: dir "/data/props/" and filename "../x.bundle" give canonical
     * "/data/x.bundle", which lacks the prefix "/data/props/", so the result is null.
     */
    private static File resolvePropFile(Context context, PropInfo info) {
        String dir = FaceConfig.getPropDir(context);
        File file = new File(dir + info.filename);
        try {
            String base = new File(dir).getCanonicalPath();
            // The trailing separator makes the prefix test match whole path components, so
            // "/data/props2/a" is not accepted for "/data/props".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            if (!file.getCanonicalPath().startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * Creates an item from a downloaded prop, returning 0 when the path is rejected, the file is
     * missing, or its size is wrong.
     */
    private static int createItemFromCache(Context context, PropInfo info) {
        try {
            File propfile = resolvePropFile(context, info);
            if (propfile == null) {
                Log.e("Welretra", "invalid Prop FILE: " + info.filename);
                return 0;
            }
            String filepath = propfile.getPath();
            if (!propfile.exists()) {
                Log.e("Welretra", "Unfind Prop FILE: " + info.filename);
                return 0;
            } else {
                // An exact size match is the only completeness check; a partial file is deleted so
                // the next needsDownload returns true.
                if (propfile.length() != info.filesize) {
                    Log.e("Welretra", "invalid Prop FILE: " + info.filename);
                    propfile.delete();
                    return 0;
                }
            }
            InputStream is = new FileInputStream(new File(filepath));
            int buffSize = is.available();
            byte[] buffer = new byte[buffSize];
            int len = is.read(buffer);
            Log.e(TAG, "effect len " + len);
            is.close();
            return faceunity.fuCreateItemFromPackage(buffer);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Local props never download, and a rejected path also returns false. A missing file, or one
     * whose length differs from filesize (deleted here), returns true.
     */
    public static boolean needsDownload(Context context, PropInfo info) {
        if (info.isLocal) {
            return false;
        }
        File file = resolvePropFile(context, info);
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
           return true;
        } else {
            long length = file.length();
            if (length != info.filesize) {
                file.delete();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Checks existence only; the size check is done by needsDownload and createItemFromCache.
     */
    public static boolean isDownloaded(Context context, PropInfo info) {
        File file = resolvePropFile(context, info);
        return file != null && file.exists();
    }

    private static int createItemFromAssets(Context context, PropInfo info) {
        try {
            InputStream is = context.getAssets().open("face/" + info.filename);
            int buffSize = is.available();
            byte[] buffer = new byte[buffSize];
            int len = is.read(buffer);
            Log.e(TAG, "effect len " + len);
            is.close();
            return faceunity.fuCreateItemFromPackage(buffer);
        } catch (Exception e) {
            e.printStackTrace();
            return  0;
        }
    }

    /**
     * Local props load from assets, others from the downloaded prop directory.
     */
    public static int createItem(Context context, PropInfo info) {
        if (info.isLocal) {
            return createItemFromAssets(context, info);
        } else {
            return createItemFromCache(context, info);
        }
    }

    /**
     * Same as createItemFromAssets but for any path relative to the face/ asset folder.
     */
    public static int createItemFromPath(Context context, String relativePath) {
        try {
            InputStream is = context.getAssets().open("face/" + relativePath);
            int buffSize = is.available();
            byte[] buffer = new byte[buffSize];
            int len = is.read(buffer);
            Log.e(TAG, "effect len " + len);
            is.close();
            return faceunity.fuCreateItemFromPackage(buffer);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Returns the prop config JSON decoded as UTF-8, or null if the asset cannot be read.
     */
    public static String readPropConfig(Context context) {
        try {
            InputStream is = context.getAssets().open("face/face_prop_config_file_cn.json");
            int buffSize = is.available();
            byte[] buffer = new byte[buffSize];
            int len = is.read(buffer);
            Log.e(TAG, "effect len " + len);
            is.close();
            return new String(buffer, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Makes sure the parent directory exists and removes any old file so a fresh write starts
     * empty; returns the path unchanged.
     */
    public static String prepareFile(String path) {
        File target = new File(path);
        File parent = target.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        if (target.exists()) {
            target.delete();
        }
        return path;
    }

}
