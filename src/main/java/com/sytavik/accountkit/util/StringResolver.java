package com.sytavik.accountkit.util;

import android.content.Context;

import androidx.annotation.StringRes;

public class StringResolver {

    private StringResolver() {
        // private constructor
    }

    /**
     * Returns the string resource for the given id.
     *
     * @param context context
     * @param resId   string resource id
     * @return resolved string
     */
    public static String getString(Context context,
                                   @StringRes int resId) {
        // Throws Resources.NotFoundException for an unknown id rather than returning null.
        return context.getResources().getString(resId);
    }
}
