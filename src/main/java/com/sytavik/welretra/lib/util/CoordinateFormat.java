package com.sytavik.welretra.lib.util;

public class CoordinateFormat {
    /**
     * Both parts are truncated toward zero. For example, 48.857, 2.352 gives 48°85,2°35.
     */
    public static String formatCoordinates(double lat, double lon) {
        return String.format("%d°%02d,%d°%02d",
                (int)lat,(int)(100*lat)%100, (int)lon, (int)(100*lon)%100);
    }
}
