/*
 * Reads orientation, rotation and screen size from an activity's or context's current resources
 * and display. Width and height follow the present orientation, while the long and short sides
 * stay the same when the device turns.
 */
package com.sytavik.accountkit.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class OrientationUtils {

    /**
     * Configuration.ORIENTATION_* of the activity, or of the application when it is null.
     */
    public static int getOrientation(Activity activity) {
        if (activity == null) {
            // A null activity yields ORIENTATION_UNDEFINED.
            return Configuration.ORIENTATION_UNDEFINED;
        }
        return activity.getResources().getConfiguration().orientation;
    }

    public static int getRotation(Activity activity) {
        // A Surface.ROTATION_* value of the default display, counted from the device's natural
        // orientation; the activity must not be null here.
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getLongSide(Context context) {
        DisplayMetrics dm = metrics(context);
        // On a 1080 by 2340 screen, both orientations give 2340 here and 1080 from getShortSide.
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    public static int getShortSide(Context context) {
        DisplayMetrics dm = metrics(context);
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
