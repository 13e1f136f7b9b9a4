/*
 * Runs one location lookup and reports its progress as LiveData events carrying a numeric state
 * and, for states 1 and 3, a location. Subclasses supply requestUpdates, requestLastLocation and
 * removeUpdates and feed results back through deliverLocation and deliverFinalLocation. Nothing
 * happens until enable() sets started; then start() runs on each ON_RESUME and stop() on each
 * ON_STOP, and a timer posts state 4 when no final location arrives in time. The sent flags let
 * each status event fire at most once until restart() clears them.
 */
package com.sytavik.welretra.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import app.locale.LocationUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

@SuppressLint("MissingPermission")
public abstract class LocationApi implements LifecycleObserver {

    protected Context appContext;
    private MutableLiveData<LocationApiFactory.LocationEvent> liveData;
    private LocationManager locationManager;
    private boolean started = false;
    private boolean unavailableSent = false;
    private boolean hasFix = false;
    private Location lastLocation;
    private LifecycleOwner lifecycleOwner;
    private boolean errorSent = false;
    private boolean searchingSent = false;
    private boolean timeoutPending = false;
    private Disposable timeoutDisposable;

    LocationApi(Context context, LifecycleOwner lifecycleOwner) {
        this.appContext = context.getApplicationContext();
        this.lifecycleOwner = lifecycleOwner;
        liveData = new MutableLiveData<>();
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    /**
     * Used for the provider-off (5) and no-permission (0) cases; errorSent lets only the first
     * through until reset, and postValue delivers it asynchronously on the main thread.
     */
    private void postStatus(int status) {
        if (errorSent) {
            return;
        }

        errorSent = true;
        LocationApiFactory.LocationEvent update = new LocationApiFactory.LocationEvent();
        update.state = status;
        liveData.postValue(update);
    }

    private boolean isAnyProviderEnabled() {
        return getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Leaves started untouched, so restart() can call enable() straight after and begin a fresh
     * lookup with the timeout and every event re-armed.
     */
    private void reset() {
        stop();
        unavailableSent = false;
        timeoutPending = false;
        errorSent = false;
        hasFix = false;
        searchingSent = false;
    }

    private void requestSingleUpdate() {
        if (!hasFix && !unavailableSent) {
            requestLastLocation();
        }
    }

    private void postUnavailable() {
        if (unavailableSent) {
            return;
        }
        unavailableSent = true;
        LocationApiFactory.LocationEvent update = new LocationApiFactory.LocationEvent();
        update.state = 4;
        liveData.setValue(update);
    }

    private void postSearching() {
        if (searchingSent) {
            return;
        }
        searchingSent = true;
        LocationApiFactory.LocationEvent update = new LocationApiFactory.LocationEvent();
        update.state = 2;
        liveData.postValue(update);
    }

    public LiveData<LocationApiFactory.LocationEvent> getLiveData() {
        return liveData;
    }

    public void restart() {
        reset();
        enable();
    }

    public void enable() {
        started = true;
        start();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void start() {
        if (!started) {
            return;
        }

        // Once state 4 has been posted, later resumes do nothing until restart().
        if (unavailableSent) {
            return;
        }

        // Covers the direct call from enable(), which may come before the owner reaches RESUMED;
        // the ON_RESUME callback then starts the lookup.
        if (!lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }

        if (!isAnyProviderEnabled()) {
            postStatus(5);
            return;
        }

        if (!LocationUtils.hasLocationPermission(appContext)) {
            postStatus(0);
            return;
        }

        requestSingleUpdate();
        postSearching();

        boolean requested = requestUpdates(lastLocation);
        // Only one timer runs at a time, so a repeat start() while one is pending keeps the first
        // deadline. Example: requestUpdates returns false, so state 4 follows after 5 seconds
        // unless a final location cancels the timer first.
        if (!timeoutPending) {
            timeoutPending = true;
            // Give up when no location arrives in time; wait longer when updates were requested.
            int sec = requested ? 20 : 5;
            timeoutDisposable = Completable.timer(sec, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        timeoutPending = false;
                        postUnavailable();
                        stop();
                    });
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stop() {
        if (timeoutPending) {
            timeoutDisposable.dispose();
            timeoutPending = false;
        }
        removeUpdates();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void stopForever() {
        stop();
    }

    void deliverLocation(Location location) {
        // Set before the unavailable check and even for a null location, so requestSingleUpdate
        // never asks again after the first answer.
        hasFix = true;

        if (unavailableSent) {
            return;
        }

        // Kept so the next start() passes it to requestUpdates, letting subclasses choose a
        // lighter request once a location is known.
        lastLocation = location;
        LocationApiFactory.LocationEvent update = new LocationApiFactory.LocationEvent();
        update.state = 1;
        update.location = location;
        liveData.setValue(update);
    }

    void deliverFinalLocation(Location location) {
        if (unavailableSent) {
            return;
        }

        if (location != null) {
            // Stopping first cancels the timeout and unregisters updates before state 3 is
            // emitted; a null location changes nothing.
            stop();
            LocationApiFactory.LocationEvent update = new LocationApiFactory.LocationEvent();
            update.state = 3;
            update.location = location;
            liveData.setValue(update);
        }
    }

    LocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    abstract boolean requestUpdates(Location location);

    abstract void requestLastLocation();

    abstract void removeUpdates();
}
