package com.welretra.radella.utils;

import android.os.Environment;

import java.io.File;

/**
 * Names of the targets that a cooperator link or a push can open (its operateType), and the folder
 * where saved pictures go.
 */
public class OperateTypes {
    public static final String CHANNEL = "channel";
    public static final String POST = "post";

    /** Pictures saved from the photo viewer; ends with a separator. */
    public static final String SAVE_DIR = Environment.getExternalStorageDirectory() + File.separator + "Welretra" + File.separator;
}
