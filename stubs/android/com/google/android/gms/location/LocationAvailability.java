// Stand-in for Play services' LocationAvailability (fused location, not served).
package com.google.android.gms.location;

public class LocationAvailability {
    private final boolean available;

    public LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
