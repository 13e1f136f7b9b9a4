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
}
