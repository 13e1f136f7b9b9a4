// Stand-in for PictureSelector 2.2 (com.luck.picture.lib; that version is not served), under the
// shrunk names the app calls: the selection settings (PictureSelectionConfig), one per process.
package com.luck.picture.lib.i;

public final class c_2 {
    private static final c_2 INSTANCE = new c_2();

    /** Kind of media picked: image 1, video 2, audio 3 (0 all). */
    public int a;
    /** Whether the pick came from the camera. */
    public boolean b;
    /** Selection mode: single 1, multiple 2. */
    public int M3 = 2;
    /** Whether picked images are compressed, and where to. */
    public boolean e4;
    public String J3;

    private c_2() {
    }

    public static c_2 b() {
        return INSTANCE;
    }
}
