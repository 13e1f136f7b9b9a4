/*
 * Turns off child and padding clipping on a ViewGroup and, depth-first, on every nested ViewGroup;
 * views that are not groups are left unchanged.
 */
package com.sytavik.welretra.lib.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewClipUtil {
    private ViewClipUtil() {

    }

    public static void disableClipRecursively(ViewGroup v) {
        v.setClipChildren(false);
        v.setClipToPadding(false);
        for (int i=0;i<v.getChildCount();++i) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableClipRecursively((ViewGroup)child);
            }
        }
    }
}
