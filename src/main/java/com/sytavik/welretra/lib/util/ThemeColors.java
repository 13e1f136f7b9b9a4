/*
 * Resolves a theme color attribute to an ARGB int through obtainStyledAttributes, returning 0 when
 * it is not a color, and recycles the array.
 */
package com.sytavik.welretra.lib.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

public class ThemeColors {
    private ThemeColors() {

    }

    public static int resolveColorAttr(Context context, @androidx.annotation.AttrRes int id) {
        TypedValue typedValue = new TypedValue();
        TypedArray arr = context.obtainStyledAttributes(typedValue.data, new int[] { id });
        int color = arr.getColor(0, 0);

        arr.recycle();

        return color;
    }
}
