package com.welretra.radella.face.audio;

import java.util.Locale;

/**
 * Formats a play position for the music bar: milliseconds as minutes and seconds, "mm:ss".
 */
public class TimeFormatter {

    public static String format(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
