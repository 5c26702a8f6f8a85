/*
 * Turns accelerometer readings into shake events for an ad. bind must run first: start does
 * nothing while ready is false. start and stop register and unregister this listener.
 * onSensorChanged, on the sensor's thread, measures how far each reading strays from gravity and
 * keeps lastJolt and lastShake between readings. It posts the listener's onShake to the main
 * thread.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Hears the phone being shaken, for an ad whose action a shake starts: two jolts above 15 m/s²
 * (gravity taken off) within 600 ms make a shake, told on the main thread at most once per 1.5 s.
 */
public final class InteractionShaker implements SensorEventListener {
    private static final float THRESHOLD = 15f;
    private static final long JOLT_WINDOW_MS = 600;
    private static final long QUIET_MS = 1500;

    public interface Listener {
        void onShake();
    }

    public final Listener listener;
    public final SensorManager sensorManager;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The phone has an accelerometer and the ad is shaken. */
    public boolean ready;
    public boolean started;
    public long lastJolt;
    public long lastShake;

    public InteractionShaker(Context context, Listener listener) {
        this.listener = listener;
        this.sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public void bind(AdInfo adInfo) {
        ready = sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                && TriggerStyleUtils.shouldEnableShake(adInfo.btnInteractionInfo);
    }

    public void start() {
        // The started check keeps a second start from registering the listener twice.
        if (!ready || started) {
            return;
        }
        // started holds registerListener's result, so after a failed registration start can be
        // tried again and stop does nothing.
        started = sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        if (started) {
            sensorManager.unregisterListener(this);
            started = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Example: a reading of (0, 0, 30) has magnitude 30, minus 9.81 gives about 20.2, which
        // counts as a jolt. A phone at rest reads about 9.8, so about 0.
        double force = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        if (force < THRESHOLD) {
            return;
        }
        long now = System.currentTimeMillis();
        // The first jolt only records its time, since lastJolt is 0. Example: jolts at 1000 and
        // 1400 ms are 400 ms apart, within 600, so the second is a shake if no shake came in the
        // 1.5 s before it.
        boolean shake = lastJolt > 0 && now - lastJolt <= JOLT_WINDOW_MS && now - lastShake >= QUIET_MS;
        lastJolt = now;
        if (shake) {
            lastShake = now;
            // Clearing lastJolt means the jolt that ended a shake cannot pair with a later one, so
            // the next shake needs two fresh jolts.
            lastJolt = 0;
            mainHandler.post(listener::onShake);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
