/*
 * Converts each accelerometer reading to a total force in multiples of gravity and notifies every
 * added listener when that force passes the threshold, at most once per gap. The owner must call
 * onResume to start receiving readings and onPause to stop. Listeners can only be added.
 */
package com.sellanix.shaker;

import Helpers.Helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * Watches the accelerometer between onResume and onPause and tells every listener when the device
 * is shaken.
 */
public class ShakeDetectActivity implements SensorEventListener {

	protected static final String TAG = ShakeDetectActivity.class.getCanonicalName();

	/** Acceleration, in multiples of gravity, that counts as a shake. */
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
	/** Shakes closer together than this, in milliseconds, count once. */
	private static final long SHAKE_GAP_MS = 500;

	private SensorManager sensorManager;
	private ArrayList<ShakeDetectActivityListener> listeners = new ArrayList<ShakeDetectActivityListener>();
	/**
	 * Starts at 0, so the first shake always passes the gap check.
	 */
	private long lastShakeTime = 0;

	public ShakeDetectActivity(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void addListener(ShakeDetectActivityListener listener) {
		listeners.add(listener);
	}

	public void onResume() {
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			// SENSOR_DELAY_UI asks for readings at a rate suited to user interface updates.
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		} else {
			Helper.oppLog(Log.DEBUG, TAG, "No accelerometer, shake detection is off");
		}
	}

	public void onPause() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		// At rest, (0, 0, 9.81) gives about 1.0; a reading of (20, 15, 9.81) gives about 2.04,
		// 1.53 and 1.0, so sqrt(7.5) ≈ 2.74, which is above 2.5.
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			long now = System.currentTimeMillis();
			// With shakes at 1000, 1400 and 1600 ms, the one at 1400 is dropped (400 is not above
			// 500) without moving lastShakeTime, so the one at 1600 fires (600).
			if (now - lastShakeTime > SHAKE_GAP_MS) {
				lastShakeTime = now;
				Helper.oppLog(Log.DEBUG, TAG, "Shake detected");
				for (ShakeDetectActivityListener listener : listeners) {
					listener.shakeDetected();
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
