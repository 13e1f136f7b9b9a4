/*
 * Drives LocationApi through a lifecycle owner and the LocationManager shadow, recording each
 * state code and location its LiveData emits. The tests cover a fix ending the search, a single
 * give-up after time passes with no fix, and which state is reported when location is off or
 * permission is missing. Time is controlled by swapping RxJava's computation scheduler for a
 * TestScheduler, which is reset after each test.
 */
package com.sytavik.welretra.lib.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class LocationApiTest {

    private static class Screen implements LifecycleOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * states and last collect every emission from every api started in a test, in order.
     */
    private final List<Integer> states = new ArrayList<>();
    private Location last;

    /**
     * Observes before resuming and enabling, so the first states are not missed; idling the looper
     * then delivers them.
     */
    private LocationApi start(Screen screen) {
        LocationApi api = LocationApiFactory.create(app, screen);
        api.getLiveData().observeForever(event -> {
            states.add(event.state);
            last = event.location;
        });
        screen.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        api.enable();
        shadowOf(Looper.getMainLooper()).idle();
        return api;
    }

    @After
    public void resetRx() {
        // Restores RxJava's default schedulers so one test's TestScheduler does not leak into the
        // next.
        RxJavaPlugins.reset();
    }

    @Test
    public void aFixFromTheSystemEndsTheSearch() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start(new Screen());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.7);
        fix.setLongitude(46.7);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // no cached fix (1 without a location), searching (2), then the final fix (3), which the
        // passive provider hears too
        assertEquals(List.of(1, 2), states.subList(0, 2));
        // Only the first two states and the last one are checked, because the passive provider
        // also hears the fix and may add emissions between them.
        assertEquals(3, (int) states.get(states.size() - 1));
        assertEquals(24.7, last.getLatitude(), 1e-9);
    }

    @Test
    public void withoutAFixItGivesUpOnceAndStopsSearching() {
        TestScheduler clock = new TestScheduler();
        // Must be installed before start, so the api's timers run on this clock rather than in
        // real time.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Screen screen = new Screen();
        start(screen);

        clock.advanceTimeBy(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Dropping to STARTED and resuming again does not restart the search after it gave up.
        screen.lifecycle.setCurrentState(Lifecycle.State.STARTED);
        screen.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        // A second 20 seconds brings no second give-up (state 4).
        clock.advanceTimeBy(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(1, 2, 4), states);
    }

    @Test
    public void reportsLocationOffBeforeAMissingPermission() {
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        start(new Screen());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start(new Screen());

        // With every provider off, the api reports 5 even without permission; with GPS on but
        // still no permission, it reports 0.
        assertEquals(List.of(5, 0), states);
    }
}
