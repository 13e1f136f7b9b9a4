package com.welretra.radella.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

/** Colours of the screen's theme. */
public class ThemeUtils {

    /** The theme's colorPrimary. */
    public static int getThemeColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }

    /** A small round badge dot in the theme colour. */
    public static Drawable getDotDrawable(Context context) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(getThemeColor(context));
        return dot;
    }

    /** The theme colours an identity can take (R.array.theme_colors). */
    public static int[] getColors(Context context) {
        android.content.res.TypedArray array = context.getResources().obtainTypedArray(com.welretra.radella.R.array.theme_colors);
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();
        return colors;
    }

    /** A colour as the identities store it: "#RRGGBB". */
    public static String toColorString(Context context, int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
