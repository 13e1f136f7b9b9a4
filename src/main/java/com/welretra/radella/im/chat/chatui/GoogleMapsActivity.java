package com.welretra.radella.im.chat.chatui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.d_2;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.h;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.r;
import com.welretra.radella.im.ImResources;

public class GoogleMapsActivity extends d_2 implements h {

    private c_2 googleMap;

    private LatLng markerPosition;

    public static final String LATITUDE_EXTRA = "latitude";
    public static final String LONGITUDE_EXTRA = "longitude";

    /**
     * The 17f camera setting applies only to the first map delivered, while googleMap is still
     * null. Later maps keep their camera.
     */
    @Override
    public void a(c_2 map) {
        if (googleMap == null) {
            map.b(com.google.android.gms.maps.b_2.b(17f));
        }
        googleMap = map;
        // A marker is placed and centred only when both coordinates came in the intent.
        if (markerPosition != null) {
            googleMap.a(new r().a(markerPosition));
            googleMap.b(com.google.android.gms.maps.b_2.a(markerPosition));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ImResources.LayoutResources.activity_google_maps2);

        Intent intent = getIntent();
        // Both extras must be present. A lone latitude or longitude gives no marker, and the 0
        // defaults are never used.
        if (intent.hasExtra(LATITUDE_EXTRA) && intent.hasExtra(LONGITUDE_EXTRA)) {
            markerPosition = new LatLng(
                intent.getDoubleExtra(LATITUDE_EXTRA, 0),
                intent.getDoubleExtra(LONGITUDE_EXTRA, 0));
        }

        // The layout must hold a SupportMapFragment under the map id, or this cast or the call
        // below fails.
        SupportMapFragment mapFragment = (SupportMapFragment)
            getSupportFragmentManager().a(ImResources.IdResources.map);
        mapFragment.a(this);
    }
}
