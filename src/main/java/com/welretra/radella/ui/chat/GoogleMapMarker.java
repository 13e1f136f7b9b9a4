/*
 * Shows one titled location on a Google map. launch navigates by route with the title and
 * coordinates, and onCreate injects them into the fields and requests fine or coarse location
 * permission. On denial it shows a toast and finishes; on success it adds or reuses a
 * SupportMapFragment. onMapReady then bounds the zoom to 15–20, enables the my-location layer,
 * places a marker and centres the camera there, and mapInitialized keeps that setup to one
 * successful run per instance.
 */
package com.welretra.radella.ui.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.locale.ToastUtil;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sytavik.welretra.lib.util.PermissionRequester;
import com.welretra.radella.R;
import com.welretra.radella.ui.base.ToolbarActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

/**
 * The path must equal the one built in launch, because ARouter resolves this activity by that
 * string.
 */
@Route(path = "/chat/group/map")
public class GoogleMapMarker extends ToolbarActivity implements OnMapReadyCallback {

    @Autowired
    public String title;

    /**
     * Filled from the "latitude" extra; without it the field keeps its default of 0.0, and the
     * same holds for longitude.
     */
    @Autowired
    public double latitude;

    @Autowired
    public double longitude;

    /**
     * Set before map setup and cleared again if setup throws, so a later onMapReady can retry.
     */
    private boolean mapInitialized = false;

    /**
     * Requests both location permissions together, and the single emitted boolean decides whether
     * the map is shown at all.
     */
    private Observable<Boolean> requestLocationPermission() {
        return new PermissionRequester(this)
                .requestAnyGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void addMapFragment() {
        // A fragment already present under its simple-name tag (restored after recreation) is
        // reused. A new one is added only when none exists. Either way the map is set up on it.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SupportMapFragment.class.getSimpleName());
        if (fragment == null){
            fragment = new SupportMapFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container,fragment,SupportMapFragment.class.getSimpleName())
                    .commit();
        }
        ((SupportMapFragment) fragment).getMapAsync(this);
    }

    /**
     * The extra keys must match those the generated injector reads, or the fields keep their
     * defaults.
     */
    public static void launch(String title, double latitude, double longitude) {
        ARouter.getInstance().build("/chat/group/map")
                .withString("title", title)
                .withDouble("latitude", latitude)
                .withDouble("longitude", longitude)
                .navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the toolbar setup below, which reads the injected title.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_user_post_list);
        setupTitledToolbar(findViewById(R.id.toolbar), title);
        // The subscription is bound to the activity's lifetime, so a permission result arriving
        // after destruction is not acted on.
        requestLocationPermission()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoDisposeUntilDestroy())
                .subscribe(granted -> {
                    if (!granted) {
                        ToastUtil.showToastRes(this, R.string.gps_denied);
                        finish();
                        return;
                    }
                    addMapFragment();
                });
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        if (mapInitialized) return;
        mapInitialized = true;
        try {
            LatLng userPost = new LatLng(latitude, longitude);
            googleMap.setIndoorEnabled(false);
            // The camera is moved with newLatLng, which keeps the current zoom, so these bounds
            // decide the zoom the marker is shown at: at least 15, at most 20.
            googleMap.setMaxZoomPreference(20f);
            googleMap.setMinZoomPreference(15f);
            // setMyLocationEnabled throws a SecurityException without location permission, and the
            // catch below then resets the flag.
            googleMap.setMyLocationEnabled(true);
            googleMap.addMarker(new MarkerOptions()
                    .position(userPost)
                    .draggable(false)
                    .visible(true)
                    .title(title)
            );
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(userPost));
        } catch (Exception e) {
            mapInitialized = false;
            e.printStackTrace();
        }
    }

}
