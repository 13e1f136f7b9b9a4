/*
 * Turns accelerometer and magnetometer readings into one of four orientation codes. The sensor
 * listener keeps the latest vector from each sensor; once both are present, it builds a rotation
 * matrix, reads pitch and roll, rounds them to whole degrees and classifies them. The
 * classification keeps a landscape code until the tilt clearly changes. Each successful
 * classification goes to the callback, if one is set, whether or not the code changed.
 */
package com.welretra.radella.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationTracker {

    private float[] pitchHistory;
    private float[] rollHistory;
    private final int leftOrientation = 6;
    private final int downOrientation = 3;
    private final int upOrientation = 1;
    private final int rightOrientation = 8;

    /**
     * The history arrays are sized from this in the constructor, and smooth indexes them with it,
     * so it must not change after construction.
     */
    int sampleCount = 1;

    public OrientationTracker(  ) {
        pitchHistory = new float[sampleCount];
        rollHistory = new float[sampleCount];
    }

    private float pitch = 0;
    private float roll = 0;



    private OrientationDetector.OrientationListener callback;

    /**
     * Worked example: from left (6), roll 10 and pitch 40 give right (8); from left, roll 45 and
     * pitch 10 give down (3); from up (1), pitch -35 gives left (6). To leave landscape, |roll|
     * must be at least 30 and |pitch| under 30.
     */
    private int computeOrientation() {
        if(orientation == leftOrientation || orientation == rightOrientation){
            // Both bounds are exclusive, so a roll of exactly 30 falls into the else branch.
            if(roll>-30 && roll<30){
                if(pitch>0){
                    return rightOrientation;
                }
                return leftOrientation;
            }else{
                if(Math.abs(pitch)<30){
                    if(roll>0){
                        return downOrientation;
                    }
                    return upOrientation;
                }else {
                    if(pitch>0){
                        return rightOrientation;
                    }
                    return leftOrientation;
                }
            }
        }else {
            // From portrait, |pitch| of 30 or more switches to landscape; otherwise roll chooses
            // down if positive and up for 0 or below.
            if(Math.abs(pitch)>=30){
                if(pitch>0){
                    return rightOrientation;
                }
                return leftOrientation;
            }else{
                if(roll>0){
                    return downOrientation;
                }
                return upOrientation;
            }
        }
    }

    /**
     * Starts at left, so the first reading is judged by the landscape rules.
     */
    private int orientation = leftOrientation;
    public int getOrientation() {
        return orientation;
    }

    SensorEventListener sensorListener = new SensorEventListener() {
        float[] accelerometerValues;
        float[] magnetometerValues;


        @Override
        public void onSensorChanged(SensorEvent event) {
            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // The array is kept as given, not copied.
                accelerometerValues = event.values;
            }

            if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
                magnetometerValues = event.values;
            }

            if(accelerometerValues != null && magnetometerValues != null){
                float[] R = new float[9];
                // Readings for which getRotationMatrix returns false are dropped, and pitch, roll
                // and the callback are left untouched; the inclination matrix is discarded.
                if(SensorManager.getRotationMatrix(R,new float[9],accelerometerValues,magnetometerValues)){
                    float values[] = new float[3];
                    // getOrientation writes azimuth, pitch and roll in radians to indices 0, 1 and
                    // 2.
                    SensorManager.getOrientation(R, values);
                    pitch = smooth(values[1],pitchHistory);
                    roll = smooth(values[2],rollHistory);
                    orientation = computeOrientation();

                    if(callback != null){
                        // The old orientation is always sent as 0, not as the previous code.
                        callback.onOrientationChanged(0,orientation);
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void setCallback(OrientationDetector.OrientationListener l){
        callback = l;
    }

    public SensorEventListener getSensorListener() {
        return sensorListener;
    }

    /**
     * Converts to rounded degrees, shifts the window left, appends the new value and returns the
     * window's mean. With sampleCount 1 the loop is skipped, so 0.5236 rad becomes 30.0 and is
     * returned as it is.
     */
    private float smooth(float value,float[] history) {
        float tmp = (float) Math.round(Math.toDegrees(value));
        float sum = 0;
        for(int i=1;i<sampleCount;i++){
            history[i-1] = history[i];
            sum += history[i];
        }
        history[sampleCount-1] = tmp;
        sum += tmp;
        return sum/sampleCount;
    }

}
