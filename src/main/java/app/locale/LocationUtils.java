/*
 * Location helpers: permission checks, reverse geocoding of a Location to a street or district
 * name, and reading the last cached fix. findLastKnownLocation checks permission first, then asks
 * LocationManager for the best enabled provider under fine-accuracy criteria and falls back to
 * coarse criteria. getStreetName works on its own and turns every failure into an empty string.
 */
package app.locale;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class LocationUtils {
    private LocationUtils() {
    }

    private static boolean hasPermission(Context ctx, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static LocationManager getLocationManager(Context ctx) {
        return (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 是否有允许应用读取定位的权限，
     *
     * @param ctx context
     * @return true if has permission
     */
    public static boolean hasLocationPermission(Context ctx) {
        // Either permission is enough, so true may still mean coarse accuracy only.
        return hasPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
            || hasPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static String getStreetName(Context c, Location location) {
        try {
            Geocoder geocoder = new Geocoder(c, Locale.getDefault());
            // Up to five candidate addresses; within each one the thoroughfare wins over the
            // sub-locality before the next address is tried, and an address with neither is
            // skipped.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
            if (addresses != null && addresses.size() > 0) {
                for (Address address : addresses) {
                    String streetName = address.getThoroughfare();
                    if (!TextUtils.isEmpty(streetName)) {
                        return streetName;
                    }
                    String localName = address.getSubLocality();
                    if (!TextUtils.isEmpty(localName)) {
                        return localName;
                    }
                }
            }

        } catch (Exception ignored) {
        }
        // Reached when nothing matched or anything threw, such as a geocoder I/O failure or a null
        // location.
        return "";
    }

    /**
     * build criteria
     *
     * @param accuracy criteria accuracy
     */
    public static Criteria buildCriteria(int accuracy) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(accuracy);
        // Paid providers are allowed, and low power is requested whatever accuracy is passed in.
        criteria.setCostAllowed(true);
        //消耗：
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * find out the previous cached location
     *
     * @param ctx context
     */
    @SuppressLint("MissingPermission")
    public static Location findLastKnownLocation(Context ctx) {
        if (!hasLocationPermission(ctx)) {
            return null;
        }
        try {
            LocationManager mManager = getLocationManager(ctx);
            // enabledOnly is true, so disabled providers are never chosen and the result can be
            // null.
            String bestProvider = mManager.getBestProvider(buildCriteria(Criteria.ACCURACY_FINE), true);
            android.location.Location loc = null;
            if (!TextUtils.isEmpty(bestProvider)) {
                loc = mManager.getLastKnownLocation(bestProvider);
            }
            if (loc != null) {
                return loc;
            } else {
                // The fine provider had no cached fix, so this retries with coarse criteria, which
                // may select a different enabled provider.
                bestProvider = mManager.getBestProvider(buildCriteria(Criteria.ACCURACY_COARSE), true);
                if (TextUtils.isEmpty(bestProvider)) {
                    return null;
                }
                loc = mManager.getLastKnownLocation(bestProvider);
            }
            return loc;
        } catch (Exception ignored) {
            return null;
        }
    }
}
