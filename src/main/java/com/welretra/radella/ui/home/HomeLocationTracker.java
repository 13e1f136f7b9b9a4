package com.welretra.radella.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The nearby feed's fallback while no location is known: listens to the network provider (a
 * coarse fix, quicker than GPS) and hands each fix on until stopped.
 */
public class HomeLocationTracker implements LocationListener {

    public interface Callback {
        void onLocation(Location location);
    }

    private final LocationManager manager;
    private final Callback callback;
    private boolean started;

    public HomeLocationTracker(Context context, Callback callback) {
        this.manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        this.callback = callback;
    }

    /** The caller holds a location permission; without a network provider nothing is heard. */
    @SuppressLint("MissingPermission")
    public void start() {
        if (started || manager == null || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        started = true;
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, this);
    }

    public void stop() {
        if (started) {
            started = false;
            manager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        callback.onLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
