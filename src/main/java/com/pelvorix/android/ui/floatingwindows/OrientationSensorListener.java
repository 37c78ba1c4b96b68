/*
 * Negates the x and y readings, ignores readings where gravity lies mostly along z, and reports
 * the direction of gravity in the screen plane as whole degrees on every usable reading.
 */
package com.pelvorix.android.ui.floatingwindows;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Turns accelerometer readings into the device's rotation, 0 to 359 degrees (0 upright).
 */
public class OrientationSensorListener implements SensorEventListener {

    public interface OrientationListener {
        void onOrientationChanged(int orientation);
    }

    private final OrientationListener listener;

    public OrientationSensorListener(OrientationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = -event.values[0];
        float y = -event.values[1];
        float z = event.values[2];
        // Lying flat gives no orientation.
        if (4 * (x * x + y * y) < z * z) {
            return;
        }
        // Upright, values[1] near 9.8 gives y = -9.8, atan2(9.8, 0) = 90 and angle 0; values[0]
        // near 9.8 gives atan2(0, -9.8) = 180, angle -90, wrapped to 270.
        int angle = 90 - (int) Math.round(Math.toDegrees(Math.atan2(-y, x)));
        listener.onOrientationChanged((angle % 360 + 360) % 360);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
