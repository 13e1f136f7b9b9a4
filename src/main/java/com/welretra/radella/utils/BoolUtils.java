package com.welretra.radella.utils;

/**
 * Reads nullable Boolean fields of server beans, a missing value counting as false.
 */
public class BoolUtils {

    public static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    public static boolean nonNull(Boolean value) {
        return value != null && value;
    }
}
