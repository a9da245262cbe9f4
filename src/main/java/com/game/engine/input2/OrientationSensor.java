package com.game.engine.input2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import com.game.engine.common.GameData;
import com.game.engine.common.Geometry.Point3;
import com.a.a.at.MatrixMath;
import com.aldemex.velraro.MainActivity;

/**
 * Handles the lean or swivel of the device.
 */
public class OrientationSensor implements SensorEventListener, GameData {

	public  SensorManager sensorManager;
	/** Used to determine which measurement is used to calculate the angle of lean */
	int mode;
	boolean stopped;
	/** Index in the sample list to store the next sample value */
	int sampleIndex;
	/**
	 * Ring buffer of the last 100 normalized accelerometer readings; sampleIndex wraps to 0 after
	 * slot 99, so the oldest sample is overwritten.
	 */
	float[] historyX = new float[100];
	float[] historyY = new float[100];
	float[] historyZ = new float[100];
	Point3 reading = new Point3();
	/** Speed of the smoothing. */
	float smoothing = 0.02f / 0.22f;
	/**
	 * Both start at 0 and only move toward readings through smoothX and smoothY, which do nothing
	 * while stopped.
	 */
	float smoothedY = 0;
	float smoothedX = 0;
	
	public OrientationSensor() {
		// Without a context there is no sensor to use
		if (MainActivity.instance == null) return;
		// Retrieve the SensorManager
		if (sensorManager == null) 
			sensorManager = (SensorManager) MainActivity.instance.getSystemService(Context.SENSOR_SERVICE);
		// Skip sensor detection if we couldn't retrieve the handler
		if (sensorManager == null) return;
		registerSensor();
	}
	
	private void registerSensor() {
		stopped = false;
		// Since registration always sets mode 1, getAngle returns smoothedY.
		mode = 1;	// ACCELEROMETER 
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}
	
	public void stop() {
		stopped = true;
		sensorManager.unregisterListener(this);
	}	
	
	public void smoothX(float target) {
		if (stopped) return;
		// smoothing is about 0.091. A jump of 0.02 or less blends with smoothing / 0.3, about
		// 0.303 of the gap per reading. A jump of 0.04 or more uses about 0.091, and a jump of
		// 0.03 about 0.197.
		float lerp = smoothing;
		// Larger jumps are smoothed more slowly
		float jump = Math.abs(smoothedX - target);
		// Only the part of the jump beyond 0.02 counts. A jump of 0.03 maps to 0.5, and the result
		// is clamped to 0..1.
		jump = (jump / 0.02f) - 1.0f;
		if (jump < 0) jump = 0;
		else if (jump > 1) jump = 1;
		// Blend the normal smoothing and the jump smoothing together
		lerp = ((1 - jump) * smoothing / 0.3f) + (smoothing * jump);
		// Interpolate the smoothed value
		smoothedX = (smoothedX * (1.0f - lerp)) + (target * lerp);
	}
	
	public void resume() {
		registerSensor();
	}
	
	public void smoothY(float target) {
		if (stopped) return;
		float lerp = smoothing;
		// Larger jumps are smoothed more slowly
		float jump = Math.abs(smoothedY - target);
		jump = (jump / 0.02f) - 1.0f;
		if (jump < 0) jump = 0;
		else if (jump > 1) jump = 1;
		// Blend the normal smoothing and the jump smoothing together
		lerp = ((1 - jump) * smoothing / 0.3f) + (smoothing * jump);
		// Interpolate the smoothed value
		smoothedY = (smoothedY * (1.0f - lerp)) + (target * lerp);
	}
	
	public double getAngle() {
		return mode == 0? smoothedX: smoothedY;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			smoothX(event.values[1]);
		}
		else
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			reading.set(event.values[0], event.values[1], event.values[2]);
			MatrixMath.getInstance().normalize(reading, reading);
			
			// Save the sensor values to the samples
			historyX[sampleIndex] = reading.x;
			historyY[sampleIndex] = reading.y;
			historyZ[sampleIndex] = reading.z;
			// Move to the next sample
			sampleIndex++;
			if (sampleIndex >= 100) sampleIndex = 0;
			

			// This device model always uses the Y axis
			if (   MainActivity.deviceModel.equals("P10AN01")
				&& ( MainActivity.deviceManufacturer.equals("nvidia"))) {			
				smoothY(reading.y);
			}else {			
			// Determine which axis will be used for lean control
			int orientation = MainActivity.instance.getWindowManager().getDefaultDisplay().getOrientation();
			// At 90 or 270 degrees from the display's natural orientation the Y axis drives the
			// lean; at 0 or 180 the X axis does, negated.
			if (orientation != Surface.ROTATION_0 
			&& orientation != Surface.ROTATION_180) {
				smoothY(reading.y);
			} else {
				smoothY(-reading.x);
			}
			}
		}
	}
}
