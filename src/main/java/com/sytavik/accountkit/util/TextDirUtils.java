package com.sytavik.accountkit.util;

import android.text.TextUtils;

import com.sytavik.accountkit.ui.LocaleHelper;

/**
 * Utility for handling text direction (LTR / RTL).
 */
public class TextDirUtils {

    private TextDirUtils() {
        // private constructor
    }

    /**
     * Prefixes text with a left-to-right mark when the locale is Arabic.
     */
    public static String wrapRtl(String text) {

        if (!LocaleHelper.isArabicLocale()) {
            return text;
        }

        // Null or empty text is returned as is, so a bare mark is never produced. Otherwise the
        // result is one char longer than the input.
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        // LTR mark forces left-to-right rendering
        return '\u200E' + text;
    }
}
