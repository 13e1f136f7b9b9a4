/*
 * Maps each ASCII digit to the Arabic-Indic digit at the same offset; all other characters, and
 * null input, pass unchanged.
 */
package com.sytavik.accountkit.ui;

/**
 * Writes Western digits as Arabic-Indic digits for Arabic sessions.
 */
public class ArabicTextConverter {

    public static String convert(String input) {
        if (input == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // '7' lies 7 past '0', so it becomes U+0660 + 7, which is U+0667.
            out.append(c >= '0' && c <= '9' ? (char) ('\u0660' + (c - '0')) : c);
        }
        return out.toString();
    }
}
