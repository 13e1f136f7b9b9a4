// Stand-in for Play services' PlacePicker (play-services-places is not served; the picker screen is
// Play services' own): builds the pick intent and reads the picked place back from the result's
// extras (latitude, longitude, name, address).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlacePicker {
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ADDRESS = "address";

    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra(EXTRA_LATITUDE) || !data.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        final LatLng latLng = new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0));
        final String name = data.getStringExtra(EXTRA_NAME);
        final String address = data.getStringExtra(EXTRA_ADDRESS);
        return new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public CharSequence getName() {
                return name == null ? "" : name;
            }

            @Override
            public CharSequence getAddress() {
                return address == null ? "" : address;
            }

            @Override
            public LatLngBounds getViewport() {
                return new LatLngBounds(latLng, latLng);
            }
        };
    }

    public static class IntentBuilder {
        private LatLngBounds bounds;

        /** The picker opens on this area (the centre of the bounds goes with the intent). */
        public IntentBuilder setLatLngBounds(LatLngBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        public Intent build(Activity activity) {
            Intent intent = new Intent(ACTION_PICK_PLACE).setPackage("com.google.android.gms");
            if (bounds != null) {
                intent.putExtra(EXTRA_LATITUDE, (bounds.southwest.latitude + bounds.northeast.latitude) / 2);
                intent.putExtra(EXTRA_LONGITUDE, (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            }
            return intent;
        }
    }
}
