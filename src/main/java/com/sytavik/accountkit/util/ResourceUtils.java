/*
 * Looks up resource ids by name at runtime and passes typed ids through unchanged. getAnimId,
 * getRawId and getXmlId feed getResourceId, which asks Resources.getIdentifier in the app's own
 * package. When the result is 0, an error is logged under LogUtils.TAG.
 */
package com.sytavik.accountkit.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.DimenRes;
import androidx.annotation.AnimatorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.ColorRes;

public final class ResourceUtils {

    private ResourceUtils() {
        // private constructor
    }

    /**
     * Returns resource id for an animation by name.
     */
    public static int getAnimId(Context ctx, String name) {
        return getResourceId(ctx, name, "anim");
    }

    /**
     * Returns resource id for a raw resource by name.
     */
    public static int getRawId(Context ctx, String name) {
        return getResourceId(ctx, name, "raw");
    }

    /**
     * Returns resource id for an XML resource by name.
     */
    public static int getXmlId(Context ctx, String name) {
        return getResourceId(ctx, name, "xml");
    }

    /**
     * For example, getRawId(ctx, "beep") resolves the raw resource named beep in ctx's package; an
     * unknown name gives 0.
     */
    private static int getResourceId(Context ctx, String name, String type) {
        return logIfMissing(
                name,
                type,
                ctx.getResources()
                        .getIdentifier(
                                name,
                                type,
                                ctx.getPackageName()
                        )
        );
    }

    private static int logIfMissing(String name, String type, int res) {

        if (res == 0) {
            Log.e(
                    LogUtils.TAG,
                    "resource " + name + ", type " + type + ", undefined."
            );
        }

        // 0 is returned as-is, so callers must check for it before using the id.
        return res;
    }

    /**
     * Returns the id unchanged; the annotation lets lint check the argument's resource type.
     */
    public static int resolveLayoutRes(Context ctx, @LayoutRes int res) {
        return res;
    }

    public static int asAnimatorRes(Context ctx, @AnimatorRes int res) {
        return res;
    }

    public static final int asColorRes(Context ctx, @ColorRes int res) {
        return res;
    }

    public static int asDimenRes(Context ctx, @DimenRes int res) {
        return res;
    }

    public static int asIntegerRes(Context ctx, @IntegerRes int res) {
        return res;
    }
}
