/*
 * Converts dp and sp to whole pixels with the context's display metrics, rounding to the nearest
 * pixel; dp2px gives the same result as dpToPx.
 */
package com.sytavik.accountkit.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        // sp also scales with the user's font-size setting, so it can give more pixels than dp for
        // the same value.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }
}
