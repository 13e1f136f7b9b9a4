// Stand-in for Play services' FusedLocationProviderApi (not served here): the last fix of the
// system's providers, as FusedLocationProviderClient gives it.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    public Location getLastLocation(GoogleApiClient client) {
        return new FusedLocationProviderClient(client.getContext()).getLastLocation().getResult();
    }
}
