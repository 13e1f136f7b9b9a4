/*
 * Sizes views around the system bars using heights read from Android dimension resources.
 * getStatusBarHeight feeds the margin and padding helpers, which set only the top edge to that
 * height, optionally scaled; getNavigationBarHeight and hasSoftwareNavigationBar are separate
 * queries.
 */
package com.sytavik.welretra.lib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public class SystemBarUtil {
    private SystemBarUtil() {

    }

    public static void setStatusBarMargin(Context context, View v) {
        int sbh = getStatusBarHeight(context);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Requires MarginLayoutParams, or the cast throws; setMargins replaces all four margins,
        // clearing left, right and bottom.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
        mlp.setMargins(0,sbh,0,0);
    }

    public static void setStatusBarPadding(Context context, View v) {
        int sbh = getStatusBarHeight(context);
        // Left, right and bottom padding are kept; only the top is replaced.
        v.setPadding(v.getPaddingLeft(), sbh, v.getPaddingRight(), v.getPaddingBottom());
    }

    public static void setStatusBarPaddingScaled(Context context, View v, float scale) {
        int sbh = getStatusBarHeight(context);
        // Compound assignment truncates the float product: height 63 with scale 0.5 gives 31.
        sbh *= scale;
        v.setPadding(v.getPaddingLeft(), sbh, v.getPaddingRight(), v.getPaddingBottom());
    }

    public static boolean hasSoftwareNavigationBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        // Reports a software bar only when the device has neither a permanent menu key nor a back
        // key.
        return !(hasMenuKey || hasBackKey);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int orientation = resources.getConfiguration().orientation;
        int resourceId;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        } else {
            resourceId = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
        }
        // getIdentifier returns 0 when the resource is missing, which yields a height of 0.
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static void setStatusBarMarginScaled(Context context, View v, float scale) {
        int sbh = getStatusBarHeight(context);
        sbh *= scale;
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
        mlp.setMargins(0,sbh,0,0);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;

        try {
            // Read the internal status bar height resource id via reflection
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            // The field value is the resource id; any failure is printed and the height stays 0,
            // so callers then apply no offset.
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return result;
    }
}
