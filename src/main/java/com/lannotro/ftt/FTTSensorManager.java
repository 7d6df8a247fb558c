/*
 * init looks up the sensor once. resume registers the shared listener at game rate and pause
 * unregisters it, so the two pair with the activity's own resume and pause. If init has not run,
 * rotationSensor is null and resume registers nothing.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Feeds the rotation vector sensor to RotationVectorListener while the game is in the foreground.
 */
public class FTTSensorManager {
	private static SensorManager sensorManager;
	private static Sensor rotationSensor;
	/**
	 * The same listener instance is used to register and to unregister, so pause removes exactly
	 * what resume added.
	 */
	private static final RotationVectorListener listener = new RotationVectorListener();

	public static void init(Activity activity) {
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
	}

	public static void resume() {
		// A device without the sensor has nothing to listen to.
		if (rotationSensor != null) {
			sensorManager.registerListener(listener, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public static void pause() {
		// Covers a pause that comes before init, when no SensorManager has been fetched yet.
		if (sensorManager != null) {
			sensorManager.unregisterListener(listener);
		}
	}
}
