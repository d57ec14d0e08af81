/*
 * Receives accelerometer readings for MoveMonitor and reports movement when any axis differs from
 * the previous reading by more than Configuration2.moveAccelerationThreshold. Readings are ignored
 * when no listener is set or fewer than three values arrive.
 */
package com.telriria.RealtimeTracker;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class SensorChangeListener implements SensorEventListener {
	public SensorChangeListener() {
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	public void onSensorChanged(SensorEvent event) {
		if (MoveMonitor.moveListener != null && event.values != null && event.values.length >=3) {
			if (MoveMonitor.hasLastReading && (Math.abs(event.values[0]-MoveMonitor.lastX) > Configuration2.moveAccelerationThreshold 
					|| Math.abs(event.values[1]-MoveMonitor.lastY) > Configuration2.moveAccelerationThreshold 
					|| Math.abs(event.values[2]-MoveMonitor.lastZ) > Configuration2.moveAccelerationThreshold)) {
				try {
					// Cancelling alarm code 0 drops the next scheduled cycle; the code 1 alarm
					// still ends the current sample.
					TimerManager.cancelAlarm(MoveMonitor.moveEventHandler, 0);//cancel rescheduling
					MoveMonitor.moveListener.onMoved();
				}catch (Exception exc) {
					AppLogger.logError("Ex on calling onPhoneMoved", exc);
				}
			}
			// The baseline updates on every reading, so with threshold 1.5 an x axis going 0.0,
			// 1.0, 2.0 never triggers.
			MoveMonitor.lastX = event.values[0];
			MoveMonitor.lastY = event.values[1];
			MoveMonitor.lastZ = event.values[2];
			MoveMonitor.hasLastReading = true;
		}
	}
}
