// Stand-in for Play services maps' MarkerOptions: where a marker goes.
package com.google.android.gms.maps.model;

/**
 * Only position, draggable, visible and title; the library's class also sets icon, anchor and
 * alpha.
 */
public final class MarkerOptions {
    private LatLng position;
    private boolean draggable;
    private boolean visible = true;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
