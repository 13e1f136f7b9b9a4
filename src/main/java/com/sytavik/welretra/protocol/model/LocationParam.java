/*
 * Holds a point as two doubles; the two-argument constructor takes longitude before latitude.
 */
package com.sytavik.welretra.protocol.model;

public class LocationParam {
    public double longitude;
    public double latitude;

    public LocationParam() {
    }

    public LocationParam(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
