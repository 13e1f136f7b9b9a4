// Stand-in for PictureSelector 2.2 (com.luck.picture.lib; that version is not served), under the
// shrunk names the app calls: the picture file helper's cache folder (PictureFileUtils).
package com.luck.picture.lib.n;

public final class f_2 {
    /** Where taken and edited pictures are kept. */
    public static String i;

    private f_2() {
    }
}
