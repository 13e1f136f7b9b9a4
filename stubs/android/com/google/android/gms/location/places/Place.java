// Stand-in for Play services' Place (play-services-places is not served): a picked place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public interface Place {
    LatLng getLatLng();

    CharSequence getName();

    CharSequence getAddress();

    LatLngBounds getViewport();
}
