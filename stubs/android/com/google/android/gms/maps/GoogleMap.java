// Stand-in for Play services maps' GoogleMap (the map renderer needs Play services on a device):
// keeps the camera target, zoom and markers in memory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom = 2f;
    private float minZoom = 2f;
    private float maxZoom = 21f;
    private boolean indoorEnabled = true;
    private boolean myLocationEnabled;

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            zoom = Math.max(minZoom, Math.min(maxZoom, update.zoom));
        }
    }

    public Marker addMarker(MarkerOptions options) {
        // Only the position is kept; the options' title, draggable and visible settings are
        // dropped.
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        return marker;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The setting is only stored here; the real map throws SecurityException when location
        // permission is missing.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Zoom is kept between the min and max preference (camera moves are clamped). */
    public void setMinZoomPreference(float min) {
        minZoom = min;
        zoom = Math.max(zoom, min);
    }

    public void setMaxZoomPreference(float max) {
        maxZoom = max;
        zoom = Math.min(zoom, max);
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getZoom() {
        return zoom;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }
}
