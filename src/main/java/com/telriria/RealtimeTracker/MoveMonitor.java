/*
 * Runs a repeating accelerometer cycle: every moveDelaySec an alarm with code 0 registers the
 * sensor listener, and sampleDelaySec later an alarm with code 1 unregisters it.
 * SensorChangeListener compares each reading with the last and reports movement to moveListener;
 * this static state is shared with it and with MoveEventHandler. initSensors must run before
 * startTracking, otherwise no sensor is known and startTracking stops again and returns false.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Monitors the acceleration sensor to detect non-movement
 */
public class MoveMonitor {

	static boolean sampling;
	private static boolean registered;
	static float lastX;
	static float lastY;
	static float lastZ;
	private static SensorManager sensorManager;
	private static Sensor sensor;
	
	private static SensorChangeListener sensorListener = new SensorChangeListener();
	
	static MoveEventHandler moveEventHandler = new MoveEventHandler();
	static MoveListener moveListener = null;
	
	private static long moveDelaySec = Configuration2.moveMonitorIntervalSec;
	private static long sampleDelaySec = Configuration2.moveMonitorSampleDurationSec;
	/**
	 * Reset at each sample start, so the first reading of a window only sets the baseline and
	 * cannot trigger movement.
	 */
	static boolean hasLastReading = false;

	public static void initSensors(Context context) {
		try {
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager != null) sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}catch (Exception exc) {
			AppLogger.logError("Ex on MoveMonitor.init", exc);
		}
		
	}
	public static boolean hasSensor(Context context) {
		boolean sensorFound = false;
		try {
			SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			if (manager != null) sensorFound = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
		}catch (Exception exc) {
			AppLogger.logError("Ex on MoveMonitor.init", exc);
		}
		return sensorFound;
	}
	public static boolean startTracking(MoveListener listener) {
		sampling = true;
		moveDelaySec = Configuration2.moveMonitorIntervalSec;
		sampleDelaySec = Configuration2.moveMonitorSampleDurationSec;
		moveListener = listener;
		boolean res = rescheduleAndSample();
		if (!res) stopTracking();
		return res;
	}
	public static void stopTracking() {
		sampling = false;
		moveListener = null;
		stopSensorSampling();
		TimerManager.cancelAlarm(moveEventHandler, -1);
	}
	
	static boolean rescheduleAndSample() {
		boolean res = false;
		if (sampling) {
			// Queues the next cycle before sampling, converting seconds to milliseconds, e.g. 60
			// becomes 60000; the cycle repeats until stopTracking cancels the alarms.
			TimerManager.scheduleAlarm(moveDelaySec*1000, moveEventHandler, 0, true);
			res = startSensorSampling();
		}
		return res;
	}
	public static boolean startSensorSampling() {
		try {
			if (sensor != null && sensorManager != null) {
				// Unregistering first keeps the listener from being registered twice.
				if (registered ) stopSensorSampling();
				TimerManager.scheduleAlarm(sampleDelaySec*1000, moveEventHandler, 1, true);
				hasLastReading = false;
				sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
				registered = true;
			}
		}catch (Exception exc) {
			AppLogger.logError("Ex on startSampling", exc);
		}
		return registered;
	}
	public static void stopSensorSampling() {
		if (sensorManager !=null && sensorListener != null) {
			sensorManager.unregisterListener(sensorListener);
			registered = false;
		}
	}
	/**
	 * Restarts only when an interval changed, and resumes only if tracking was on with a listener;
	 * stopTracking clears both, hence the backups.
	 */
	public static void applySettingsChange() {
		if (moveDelaySec != Configuration2.moveMonitorIntervalSec || sampleDelaySec != Configuration2.moveMonitorSampleDurationSec) {
			boolean samplingBackup = sampling;
			MoveListener listenerBackup = moveListener;
			stopTracking();
			moveDelaySec = Configuration2.moveMonitorIntervalSec;
			sampleDelaySec = Configuration2.moveMonitorSampleDurationSec;
			if (samplingBackup && listenerBackup != null) 
				startTracking(listenerBackup);
		}
	}
}
