/*
 * Tracks device orientation through an OrientationTracker tied to a LifecycleOwner. Sensors are
 * looked up on create, registered on resume, and unregistered on pause and on destroy. Each
 * reading the tracker classifies passes through innerListener, which stores it as the current
 * orientation and gives the caller's listener the previous and new values. The listener is called
 * on every classified reading, even when the value has not changed.
 */
package com.welretra.radella.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

public class OrientationDetector implements LifecycleObserver {
    private OrientationListener listener;
    OrientationTracker tracker;
    SensorManager sensorManager;
    Sensor accelerometer;
    Sensor magnetometer;
    private Context context;
    /**
     * These four codes must match the tracker's private constants 6, 3, 1 and 8, since the
     * tracker's values are stored here unchanged.
     */
    public static final int ORIENTATION_LEFT = 6;
    public static final int ORIENTATION_DOWN = 3;
    public static final int ORIENTATION_UP = 1;
    public static final int ORIENTATION_RIGHT = 8;

    /**
     * onResume uses the tracker created here, so this must run first.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(){
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A missing sensor is only logged; onResume then skips it, and without both sensors the
        // tracker never produces an orientation.
        if(accelerometer == null){
            Log.d("OrientationDetector","accelerometer=null");
        }
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if(magnetometer==null){
            Log.d("OrientationDetector","magnetometer=null");
        }
        tracker = new OrientationTracker();
    }
    
    /**
     * addObserver brings the observer up to the owner's current state at once, so context has to
     * be set before this call for onCreate to work.
     */
    public OrientationDetector(Context context,LifecycleOwner lifecycleOwner, OrientationListener listener){
        this.listener = listener;
        this.context = context;
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    /**
     * The tracker always passes 0 as the old value, so the value stored here is reported instead.
     */
    private OrientationListener innerListener = new OrientationListener() {
        public void onOrientationChanged(int oldOrientation, int newOrientation) {
            int oldO = orientation;
            orientation = newOrientation;
            if(listener!=null){
                listener.onOrientationChanged(oldO,orientation);
            }
        }
    };

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        unregisterSensors();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        unregisterSensors();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // The callback is set before registering, so the first reading already reaches the
        // listener.
        tracker.setCallback(innerListener);
        if(accelerometer!=null) {
            sensorManager.registerListener(tracker.getSensorListener(), accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if(magnetometer!=null) {
            sensorManager.registerListener(tracker.getSensorListener(), magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }



    private void unregisterSensors(){
        // Clearing the callback first stops forwarding even if unregistering throws.
        tracker.setCallback(null);
        try {
            sensorManager.unregisterListener(tracker.getSensorListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Until the first reading, getOrientation returns ORIENTATION_LEFT (6).
     */
    private int orientation = ORIENTATION_LEFT;
    public int getOrientation() {
        return orientation;
    }

    /**
     * Up (1) and down (3) are vertical; left and right are not.
     */
    public static boolean isVerticalOrientation(int orientation){
        return orientation == ORIENTATION_UP || orientation == ORIENTATION_DOWN;
    }

    public interface OrientationListener {
        void onOrientationChanged(int oldOrientation, int newOrientation);
    }
}
