/*
 * Drives a LocationApi lookup with the Play services fused location client, created lazily from
 * the application context. A cached last location is fetched asynchronously and passed to
 * deliverLocation, while each update result hands its newest location to deliverFinalLocation,
 * which ends the lookup.
 */
package com.sytavik.welretra.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;

public class LocationGms extends LocationApi {
    private FusedLocationProviderClient fusedClient;

    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            Location location = locationResult.getLastLocation();
            if (location != null) {
                deliverFinalLocation(location);
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability availability) {
            super.onLocationAvailability(availability);
        }
    };

    public LocationGms(Context context, LifecycleOwner lifecycleOwner) {
        super(context, lifecycleOwner);
    }

    private FusedLocationProviderClient getFusedClient() {
        if (fusedClient == null) {
            fusedClient = LocationServices.getFusedLocationProviderClient(appContext);
        }
        return fusedClient;
    }

    @SuppressLint("MissingPermission")
    @Override
    boolean requestUpdates(Location lastLocation) {
        try {
            // Removing the callback first keeps repeated start() calls from stacking registrations
            // of the same callback.
            getFusedClient().removeLocationUpdates(locationCallback);

            LocationRequest r = LocationRequest.create();
            r.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // Intervals are in milliseconds: updates about every 5 seconds, never faster than
            // every 3.
            r.setInterval(5000L);
            r.setFastestInterval(3000L);

            // Callbacks arrive on the looper of the thread that calls requestUpdates.
            getFusedClient().requestLocationUpdates(r, locationCallback, Looper.myLooper());

            // With no known location the same request object is switched to high accuracy and
            // registered again with the same callback.
            if (lastLocation == null) {
                r.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                getFusedClient().requestLocationUpdates(r, locationCallback, Looper.myLooper());
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    void requestLastLocation() {
        getFusedClient().getLastLocation().addOnCompleteListener((OnCompleteListener<Location>) task -> {
            // getResult throws when the task failed; that case, like a missing cached location,
            // delivers null.
            try {
                Location location = task.getResult();
                deliverLocation(location);
            } catch (Exception e) {
                deliverLocation(null);
            }
        });
    }

    @Override
    void removeUpdates() {
        try {
            getFusedClient().removeLocationUpdates(locationCallback);
        } catch (Exception e) {
        }
    }
}
