// Stand-in for the IM SDK's PathUtil (the real SDK is not served): the folders the client keeps
// message files in, under the app's files folder.
package com.hyphenate.util;

import android.content.Context;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();
    private File base = new File(System.getProperty("java.io.tmpdir"), "hyphenate");

    public static PathUtil getInstance() {
        return instance;
    }

    public void initDirs(Context context, String user) {
        base = new File(context.getFilesDir(), user == null ? "hyphenate" : user);
    }

    public File getImagePath() {
        return dir("image");
    }

    public File getVoicePath() {
        return dir("voice");
    }

    public File getVideoPath() {
        return dir("video");
    }

    public File getFilePath() {
        return dir("file");
    }

    private File dir(String name) {
        File dir = new File(base, name);
        dir.mkdirs();
        return dir;
    }
}
