package com.sytavik.welretra.lib.util;

import android.content.Context;
import android.location.Location;

import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Makes the location source of a screen: the fused provider of Google Play services where they
 * are installed, else the system's LocationManager. Sources report LocationEvents.
 */
public class LocationApiFactory {
    private LocationApiFactory() {
    }

    public static LocationApi create(Context context, LifecycleOwner lifecycleOwner) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            return new LocationGms(context, lifecycleOwner);
        }
        return new LocationSys(context, lifecycleOwner);
    }

    /**
     * state 0: no location permission, 1: a fix (location set), 2: searching, 3: the final fix
     * (location set), 4: no location in time, 5: location services off.
     */
    public static class LocationEvent {
        public int state;
        public Location location;
    }
}
