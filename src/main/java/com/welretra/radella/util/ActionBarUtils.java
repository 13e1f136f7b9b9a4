/*
 * Reads the current theme's action bar height in pixels.
 */
package com.welretra.radella.util;

import android.content.Context;
import android.content.res.TypedArray;

public class ActionBarUtils {

    private ActionBarUtils() {
    }

    public static int getActionBarSize(Context context) {
        TypedArray actionbarSizeTypedArray = context.getTheme()
                .obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // Falls back to 0 when the theme does not define actionBarSize; the TypedArray is recycled
        // right after the read because these arrays are pooled and must not be used afterwards.
        int size = actionbarSizeTypedArray.getDimensionPixelSize(0, 0);
        actionbarSizeTypedArray.recycle();
        return size;
    }
}
