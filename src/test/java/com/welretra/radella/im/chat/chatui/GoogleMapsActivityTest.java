/*
 * Opens GoogleMapsActivity with coordinate extras and checks the GoogleMap it hands out. open
 * builds the activity, finds the map fragment by id and captures the map through getMapAsync; the
 * map is read as soon as that call returns, so the callback must have run by then or both tests
 * throw. With both coordinates, a single marker is placed on the point and the camera centres
 * there; with only a latitude, no marker is placed. Both cases expect zoom 17.
 */
package com.welretra.radella.im.chat.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.welretra.radella.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A location message opens the map on its point, with a marker there; without a point, no marker. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapsActivityTest {

    private GoogleMap open(Intent intent) {
        GoogleMapsActivity activity = Robolectric.buildActivity(GoogleMapsActivity.class, intent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the lambda hand the map out.
        GoogleMap[] map = new GoogleMap[1];
        // The map is read right after this call, so the callback has to have run within it.
        fragment.getMapAsync(m -> map[0] = m);
        return map[0];
    }

    @Test
    public void locationIsMarkedAndCentred() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleMapsActivity.class)
                .putExtra(GoogleMapsActivity.LATITUDE_EXTRA, 24.7136)
                .putExtra(GoogleMapsActivity.LONGITUDE_EXTRA, 46.6753);

        GoogleMap map = open(intent);

        // One marker, at the exact extras, with the camera centred on its latitude.
        assertEquals(1, map.getMarkers().size());
        LatLng marker = map.getMarkers().get(0).getPosition();
        assertEquals(24.7136, marker.latitude, 0);
        assertEquals(46.6753, marker.longitude, 0);
        assertEquals(24.7136, map.getCameraTarget().latitude, 0);
        assertEquals(17f, map.getZoom(), 0);
    }

    @Test
    public void aLoneLatitudeGivesNoMarker() {
        // Longitude is left out, so no point can be formed and no marker is placed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleMapsActivity.class)
                .putExtra(GoogleMapsActivity.LATITUDE_EXTRA, 24.7136);

        GoogleMap map = open(intent);

        assertTrue(map.getMarkers().isEmpty());
        // The zoom is still 17 when there is no marker.
        assertEquals(17f, map.getZoom(), 0);
    }
}
