/*
 * Converts dp to pixels with the display density, reports the display's width and height in
 * pixels, and hands status bar spacing to SystemBarUtil.
 */
package com.welretra.radella.im.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.sytavik.welretra.lib.util.SystemBarUtil;

/** Screen sizes and dp conversions for the chat screens. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPxInt(Context context, float dp) {
        // Adding 0.5 before the cast rounds a positive value to the nearest pixel: 10 dp at
        // density 2.75 is 27.5 px, and 27.5 + 0.5 = 28 becomes 28.
        return (int) (dpToPx(context, dp) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** Moves the view below the status bar. */
    public static void setStatusBarMargin(Context context, View view) {
        SystemBarUtil.setStatusBarMargin(context, view);
    }
}
