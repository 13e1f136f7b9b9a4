/*
 * Reports whether the present time lies inside a fixed window, as judged by DateUtils.isInRange.
 */
package com.welretra.radella.util;

public class ExpiryChecker {
    public static boolean isActive() {
        return DateUtils.isInRange("2020-4-24 00:00:00", "2020-5-24 00:00:00");
    }
}
