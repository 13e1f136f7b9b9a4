/*
 * Builds the location, country code and login-status fields sent with a user request. The private
 * constructor makes newInstance the only way to create one. When no last-known location is found,
 * latitude and longitude stay 0 and location stays null.
 */
package com.sytavik.welretra.protocol.model;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import core.infra.app.AppComponent;
import app.locale.LocationUtils;

public class RoleParam {

    /**
     * 纬度
     */
    public double latitude;
    /**
     * 经度
     */
    public double longitude;

    public String location;

    /**
     * 地区编码
     */
    public String countrycode;

    public String muteloginstatus;

    private RoleParam() {
    }

    /**
     * The application context must be an AppComponent, or the casts throw ClassCastException.
     */
    public static RoleParam newInstance(Context context, boolean keepOfflineFlag) {
        // Street name, latitude and longitude all come from this single fix, so they always
        // describe the same point.
        Location lastKnownLocation = LocationUtils.findLastKnownLocation(context);
        RoleParam locationInfo = new RoleParam();
        if (lastKnownLocation != null) {
            locationInfo.location = LocationUtils.getStreetName(context, lastKnownLocation);
            locationInfo.latitude = lastKnownLocation.getLatitude();
            locationInfo.longitude = lastKnownLocation.getLongitude();
        }
        // Prefers the locale's two-letter country, upper-cased, so "US" stays "US". When the
        // country is empty, the three-letter ISO code is tried, and countrycode stays null if that
        // is empty too.
        String country = ((AppComponent) context.getApplicationContext()).locale().getCountry();
        if (!TextUtils.isEmpty(country) && country.length() == 2) {
            locationInfo.countrycode = country.toUpperCase();
        } else {
            country = ((AppComponent) context.getApplicationContext()).locale().getISO3Country();
            if (!TextUtils.isEmpty(country)) {
                locationInfo.countrycode = country;
            }
        }
        // muteloginstatus becomes "1" only when keepOfflineFlag is set and stays null otherwise.
        if (keepOfflineFlag) {
            locationInfo.muteloginstatus = "1";
        }
        return locationInfo;
    }

}
