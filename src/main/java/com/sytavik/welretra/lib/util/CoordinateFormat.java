/*
 * Formats a coordinate pair as sign, whole degrees, a degree sign and two truncated decimal
 * digits: 12.345, -7.25 gives "12°34,-7°25".
 */
package com.sytavik.welretra.lib.util;

public class CoordinateFormat {
    public static String formatCoordinates(double lat, double lon) {
        return String.format("%s%d°%02d,%s%d°%02d",
                lat < 0 ? "-" : "", (int)Math.abs(lat), (int)(100*Math.abs(lat))%100, lon < 0 ? "-" : "", (int)Math.abs(lon), (int)(100*Math.abs(lon))%100);
    }
}
