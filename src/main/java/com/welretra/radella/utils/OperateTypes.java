package com.welretra.radella.utils;

import android.os.Environment;

import java.io.File;

/**
 * Names of the things an outside link or a partner app asks the app to open (a channel, a post),
 * and the folder where saved pictures go.
 */
public class OperateTypes {
    public static final String CHANNEL = "channel";
    public static final String POST = "post";
    /** Saved pictures: a folder of the app's name under the shared pictures folder (ends with a separator). */
    public static final String SAVE_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            + File.separator + "Welretra" + File.separator;
}
