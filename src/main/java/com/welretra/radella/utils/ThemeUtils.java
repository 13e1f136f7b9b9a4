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

    /** The colours an identity's theme can take (color values). */
    public static int[] getColors(Context context) {
        android.content.res.TypedArray array = context.getResources().obtainTypedArray(com.welretra.radella.R.array.identity_colors);
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();
        return colors;
    }

    /** "#RRGGBB" of a colour, the form an identity's themeColor is stored in. */
    public static String toColorString(Context context, int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /** The theme of an identity's colour ("#RRGGBB"); the app's theme for another or no colour. */
    public static int getThemeResId(String themeColor, Context context) {
        int[] colors = getColors(context);
        android.content.res.TypedArray themes = context.getResources().obtainTypedArray(com.welretra.radella.R.array.identity_themes);
        try {
            for (int i = 0; i < colors.length; i++) {
                if (toColorString(context, colors[i]).equalsIgnoreCase(themeColor)) {
                    return themes.getResourceId(i, com.welretra.radella.R.style.AppTheme);
                }
            }
        } finally {
            themes.recycle();
        }
        return com.welretra.radella.R.style.AppTheme;
    }

    /** The title bar's opacity, 0..1: that of the theme's colorPrimary. */
    public static float getTitleBarAlpha(Context context) {
        return (getThemeColor(context) >>> 24) / 255f;
    }
}
