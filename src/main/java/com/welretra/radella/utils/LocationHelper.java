package com.welretra.radella.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's position: the newest last known fix of the enabled location providers. */
public class LocationHelper {
    private LocationManager locationManager;

    public void init(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest fix, or null when no provider has one (or location is not permitted). */
    @SuppressLint("MissingPermission")
    public Location getLocation(Context context) {
        if (locationManager == null) {
            init(context);
        }
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
