package com.player.math;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

/**
 * Device attitude from the rotation vector sensor, for gyro viewing. getOrientation gives
 * {roll, pitch, yaw} in radians in the player's sense (positive pitch looks down, positive yaw
 * turns left), or null before the first reading.
 */
public class OrientationSensor {
	/**
	 * Static: one registration for the whole process, shared by every caller.
	 */
	private static SensorManager sensorManager;
	private static float[] rotationVector;
	private static final SensorEventListener listener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Cloned because the framework may reuse the event's array; readers always get a whole
			// reading.
			rotationVector = event.values.clone();
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public static synchronized void start(Context context) {
		// A second start does nothing until stop.
		if (sensorManager != null) {
			return;
		}
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		// Without a rotation vector sensor nothing registers and getOrientation keeps returning
		// null.
		if (sensor != null) {
			sensorManager = manager;
			sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public static synchronized void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(listener);
			sensorManager = null;
		}
		// Cleared so getOrientation returns null after stop rather than the last attitude.
		rotationVector = null;
	}

	public static float[] getOrientation(int displayRotation) {
		// Read once, so a stop on another thread cannot null it halfway.
		float[] vector = rotationVector;
		if (vector == null) {
			return null;
		}
		float[] r = new float[9];
		float[] remapped = new float[9];
		SensorManager.getRotationMatrixFromVector(r, vector);
		// axes of a screen looked through, for each way the display is turned
		int x = SensorManager.AXIS_X, y = SensorManager.AXIS_Z;
		if (displayRotation == Surface.ROTATION_90) {
			x = SensorManager.AXIS_Z;
			y = SensorManager.AXIS_MINUS_X;
		} else if (displayRotation == Surface.ROTATION_180) {
			x = SensorManager.AXIS_MINUS_X;
			y = SensorManager.AXIS_MINUS_Z;
		} else if (displayRotation == Surface.ROTATION_270) {
			x = SensorManager.AXIS_MINUS_Z;
			y = SensorManager.AXIS_X;
		}
		SensorManager.remapCoordinateSystem(r, x, y, remapped);
		float[] angles = new float[3];
		SensorManager.getOrientation(remapped, angles);
		// getOrientation gives {azimuth (clockwise), pitch (up is negative), roll}
		return new float[] { angles[2], angles[1], -angles[0] };
	}
}
