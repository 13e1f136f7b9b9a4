/*
 * Latitude and longitude as doubles plus pageindex and pagesize ints.
 */
package com.sytavik.welretra.protocol.model;

public class NearbyUserParam {
    public double latitude;
    public double longitude;
    public int pageindex;
    public int pagesize;
}
