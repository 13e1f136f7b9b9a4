/*
 * Shared constants for the face feature: preference and file names, a request code, video and
 * audio settings, and the item shape and mode codes. EffectItemView uses TYPE_CIRCLE, TYPE_SQUARE
 * and TYPE_DEFAULT as tile shapes, and FilterAdapter uses them as list modes. getPropDir gives the
 * folder where downloaded props are saved.
 */
package com.welretra.radella.face;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FaceConfig {

    public static String[] FACE_NAMES;

    public static final String PROP_NAME_KEY = "Face_Prop_Name";
    public static final String FACE_DIR = "face/";
    public static final String PROP_CONFIG_FILE = "face_prop_config_file_cn.json";
    public static final int PROP_REQUEST_CODE = 52;
    public static int VIDEO_WIDTH = 540;
    public static int VIDEO_HEIGHT = 960;
    public static int MAX_DURATION = 30 * 60 * 1000;
    public static final int TYPE_SQUARE = 1;
    public static final int TYPE_DEFAULT = 2;
    public static final int TYPE_CIRCLE = 0;
    public static int SAMPLE_RATE = 16000;
    public static final int DEFAULT_DURATION = 3000;

    /**
     * Builds the path as external storage, then the package name, then face and prop, ending with
     * a separator, so callers can append a file name directly.
     */
    public static String getPropDir(Context context) {
        return Environment.getExternalStorageDirectory()
                + File.separator + context.getPackageName() + File.separator + "face" + File.separator
                + "prop" + File.separator;
    }
}
