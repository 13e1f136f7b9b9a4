/*
 * Returns the device's last known position as a latitude, longitude pair without asking for a
 * fresh fix. getLastLocation needs both fine and coarse location permission. When GPS is enabled
 * it tries the last GPS fix and falls back to getNetworkLocation; otherwise it reads the network
 * provider's last fix directly. A missing permission or a missing stored fix yields null on every
 * path, so callers must handle a null pair.
 */
package com.welretra.radella.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Pair;

import androidx.core.content.ContextCompat;

public class LocationUtil {
    public static Pair<Double, Double> getLastLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The pair's first value is latitude and its second is longitude, in every branch that
            // builds one.
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // With GPS off, the network provider's last fix is used here and no further fallback
            // is tried.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                return l != null ? new Pair<>(l.getLatitude(), l.getLongitude()) : getNetworkLocation(context);
            } else {
                Location l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                return l != null ? new Pair<>(l.getLatitude(), l.getLongitude()) : null;
            }
        }
        return null;
    }

    private static Pair<Double, Double> getNetworkLocation(final Context context) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Both permissions are checked again here; without them null is returned and no provider
        // is read.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Location l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            double latitude = 0d;
            double longitude = 0d;

            if (l != null) {
                latitude = l.getLatitude();
                longitude = l.getLongitude();
            }

            // With no network fix this yields null.
            return l != null ? new Pair<>(latitude, longitude) : null;
        }

        return null;
    }

}
