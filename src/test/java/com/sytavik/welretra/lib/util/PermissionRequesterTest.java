/*
 * Checks PermissionRequester's two requests on a real activity: requestAnyGranted emits true when
 * any listed permission is held, and requestAll emits true only when each one is.
 */
package com.sytavik.welretra.lib.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class PermissionRequesterTest {

    /**
     * Subscribes, drains the main looper so the emission runs, and returns the value seen, or null
     * if nothing was emitted.
     */
    private static Boolean answer(io.reactivex.Observable<Boolean> request) {
        Boolean[] result = new Boolean[1];
        request.subscribe(granted -> result[0] = granted);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void anyGrantedNeedsOneOfThePermissionsAndAllNeedsEach() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PermissionRequester requester = new PermissionRequester(activity);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        // With neither location permission held and no grant given on request, the answer is
        // false.
        assertEquals(false, answer(requester.requestAnyGranted(location)));

        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(true, answer(requester.requestAnyGranted(location)));
        // Coarse location alone is enough for "any" but not for "all".
        assertEquals(false, answer(requester.requestAll(location)));
    }
}
