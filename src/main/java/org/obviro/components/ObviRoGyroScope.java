/*
 * Tracks device tilt from accelerometer readings. startGyroSensor registers this listener, each
 * onSensorChanged overwrites the two angles, and stopGyroSensor unregisters it, after which the
 * getters keep returning the last values.
 */
package org.obviro.components;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * Pitch and roll of the device, in radians, from the gravity the accelerometer measures:
 * pitch = atan2(-x, sqrt(y*y + z*z)), roll = atan2(y, z). Both are 0 until the first reading.
 */
public class ObviRoGyroScope implements SensorEventListener {

	private static final String LOG_TAG = "ObviRoGyroScope";

	private SensorManager _sensorManager;
	/**
	 * volatile so a thread polling the getters sees each new value; pitch and roll are written one
	 * after the other, so a reader can get them from two successive readings.
	 */
	private volatile double _gyroPitchRadian = 0;
	private volatile double _gyroRollRadian = 0;

	public ObviRoGyroScope(Context context) {
		_sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * A device without accelerometer keeps pitch and roll at 0.
	 */
	public void startGyroSensor() {
		Sensor accelerometer = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			_sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
			Log.i(LOG_TAG, "startGyroSensor: ***");
		} else {
			Log.i(LOG_TAG, "startGyroSensor: no accelerometer");
		}
	}

	public void stopGyroSensor() {
		_sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Lying flat (x 0, y 0, z 9.81) gives pitch 0 and roll 0; rolled onto its side (y 9.81, z
		// 0), roll becomes atan2(9.81, 0) = π/2.
		_gyroPitchRadian = Math.atan2(-x, Math.sqrt(y * y + z * z));
		_gyroRollRadian = Math.atan2(y, z);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public double getGyroPitchRadian() {
		return _gyroPitchRadian;
	}

	public double getGyroRollRadian() {
		return _gyroRollRadian;
	}
}
