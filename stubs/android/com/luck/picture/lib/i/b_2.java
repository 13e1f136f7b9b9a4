// Stand-in for PictureSelector's media type helper (com.luck.picture.lib, its PictureMimeType under
// the shrunk name b_2; the served PictureSelector has another API): MIME types told from the file
// name, and the media kinds image 1, video 2, audio 3.
package com.luck.picture.lib.i;

import java.io.File;
import java.net.URLConnection;

public class b_2 {
    private static final int IMAGE = 1;
    private static final int VIDEO = 2;
    private static final int AUDIO = 3;

    /** The file's MIME type from its name; "image/jpeg" when the name tells none. */
    public static String a(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (type == null) {
            String name = file.getName().toLowerCase();
            if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".mkv") || name.endsWith(".webm")) {
                type = "video/mp4";
            } else if (name.endsWith(".mp3") || name.endsWith(".m4a") || name.endsWith(".aac") || name.endsWith(".amr")) {
                type = "audio/mpeg";
            }
        }
        return type == null ? "image/jpeg" : type;
    }

    /** The audio kind. */
    public static int b() {
        return AUDIO;
    }

    /** The kind of a MIME type: video 2, audio 3, anything else image 1. */
    public static int h(String mimeType) {
        if (mimeType == null) {
            return IMAGE;
        }
        if (mimeType.startsWith("video")) {
            return VIDEO;
        }
        if (mimeType.startsWith("audio")) {
            return AUDIO;
        }
        return IMAGE;
    }

    public static boolean i(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }
}
