// Stand-in for PictureSelector 2.2's PictureMimeType (that version is not served), under the names
// the app calls: b() audio, c() image, d() video, h(type) the kind of a MIME type.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int b() {
        return 3;
    }

    public static int c() {
        return 1;
    }

    public static int d() {
        return 2;
    }

    public static int h(String pictureType) {
        if (pictureType == null) {
            return c();
        }
        if (pictureType.startsWith("video")) {
            return d();
        }
        if (pictureType.startsWith("audio")) {
            return b();
        }
        return c();
    }
}
