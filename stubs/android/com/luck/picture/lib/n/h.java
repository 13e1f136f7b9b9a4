// Stand-in for PictureSelector's screen helper under its shrunk name com.luck.picture.lib.n.h
// (the PictureSelector library is not served): the display's width and height in pixels.
package com.luck.picture.lib.n;

import android.content.Context;

public class h {
    /** Screen height in pixels. */
    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Screen width in pixels. */
    public static int b(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
