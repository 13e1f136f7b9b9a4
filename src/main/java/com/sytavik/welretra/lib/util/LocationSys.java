/*
 * Drives a LocationApi lookup with the platform LocationManager, using the passive, network and
 * GPS providers. The last known location comes synchronously from
 * LocationUtils.findLastKnownLocation, and each update from any registered provider goes through
 * SysLocationListener to deliverFinalLocation, which ends the lookup.
 */
package com.sytavik.welretra.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;

import app.locale.LocationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationSys extends LocationApi {

    private SysLocationListener listener = new SysLocationListener();
    /**
     * Maps each provider name to its index in providers, so passive sorts before network and
     * network before GPS.
     */
    private Map<String, Integer> providerRanks = new HashMap<>();
    private List<String> providers = Arrays.asList(
            LocationManager.PASSIVE_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.GPS_PROVIDER);

    public LocationSys(Context context, LifecycleOwner lifecycleOwner) {
        super(context, lifecycleOwner);

        for (int i = 0; i < providers.size(); ++i) {
            providerRanks.put(providers.get(i), i);
        }
    }

    private List<String> getEnabledProviders() {
        // Example: enabled gps, network and fused become network then gps; retainAll drops fused,
        // so every remaining name has a rank.
        ArrayList<String> enabled = new ArrayList<>(getLocationManager().getProviders(true));
        enabled.retainAll(providers);
        Collections.sort(enabled, (a, b) -> providerRanks.get(a) - providerRanks.get(b));
        return enabled;
    }

    @SuppressLint("MissingPermission")
    @Override
    protected boolean requestUpdates(Location lastLocation) {
        List<String> providers = getEnabledProviders();
        int successful = 0;
        try {
            // Unregistering first keeps a repeated start() from leaving the listener on providers
            // it no longer uses; a failure here is printed and ignored.
            getLocationManager().removeUpdates(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i< providers.size(); ++i) {
            try {
                // GPS is only used while no location is known yet
                if (lastLocation!=null && LocationManager.GPS_PROVIDER.equals(providers.get(i))) {
                    continue;
                }
                // At most one update every 5000 ms and only after a 20 metre move; a null looper
                // delivers on the calling thread's looper.
                getLocationManager().requestLocationUpdates(providers.get(i), 1000*5, 20, listener, null);
                ++successful;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Example: a known location with only passive and GPS enabled registers passive alone and
        // returns true; registering nothing returns false and so the shorter timeout.
        return (successful>0);
    }

    @Override
    void requestLastLocation() {
        Location location = getLastKnownLocation(appContext);
        deliverLocation(location);
    }

    @Override
    @SuppressLint("MissingPermission")
    protected void removeUpdates() {
        getLocationManager().removeUpdates(listener);
    }

    Location getLastKnownLocation(Context context) {
        return LocationUtils.findLastKnownLocation(context);
    }

    private class SysLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            deliverFinalLocation(location);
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
}
