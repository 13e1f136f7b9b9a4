package com.welretra.radella.im.chat.chatui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welretra.radella.im.ImResources;

public class GoogleMapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap googleMap;

    private LatLng markerPosition;

    public static final String LATITUDE_EXTRA = "latitude";
    public static final String LONGITUDE_EXTRA = "longitude";

    /**
     * The 17f camera setting applies only to the first map delivered, while googleMap is still
     * null. Later maps keep their camera.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        if (googleMap == null) {
            map.moveCamera(CameraUpdateFactory.zoomTo(17f));
        }
        googleMap = map;
        // A marker is placed and centred only when both coordinates came in the intent.
        if (markerPosition != null) {
            googleMap.addMarker(new MarkerOptions().position(markerPosition));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(markerPosition));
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
            getSupportFragmentManager().findFragmentById(ImResources.IdResources.map);
        mapFragment.getMapAsync(this);
    }
}
