package com.welretra.radella.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts between dp, sp, dimension resources and pixels, and sizes grid cells from the screen
 * width.
 */
public class DensityUtils {

    public static int dpToPx(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /** The size of a dimension resource in pixels, not rounded. */
    public static float dimen(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

    public static int dimenToPx(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static int getDimensionPixelSize(Context context, int dimenRes) {
        return dimenToPx(context, dimenRes);
    }

    public static int getDimenPx(Context context, int dimenRes) {
        return dimenToPx(context, dimenRes);
    }

    public static int getDimenSize(Context context, int dimenRes) {
        return dimenToPx(context, dimenRes);
    }

    public static int getDimensionPx(Context context, int dimenRes) {
        return dimenToPx(context, dimenRes);
    }

    public static int toPx(Context context, int dimenRes) {
        return dimenToPx(context, dimenRes);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** How many items of itemWidth px, gap px apart, fit across the screen; at least one. */
    public static int getColumnCount(Context context, int itemWidth, int gap) {
        return Math.max(1, (getScreenWidth(context) + gap) / (itemWidth + gap));
    }

    /** The side of a square cell when columnCount cells and their spacingDp gaps fill the width. */
    public static int calcItemSize(Context context, int columnCount, int spacingDp) {
        int spacing = dpToPx(context, spacingDp);
        return (getScreenWidth(context) - spacing * (columnCount + 1)) / columnCount;
    }

    public static int getGridItemSize(Context context, int columnCount, int spacingDp) {
        return calcItemSize(context, columnCount, spacingDp);
    }
}
