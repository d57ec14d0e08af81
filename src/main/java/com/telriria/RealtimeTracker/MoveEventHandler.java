/*
 * Routes MoveMonitor alarms while sampling: code 0 starts a new sample cycle, code 1 ends sensor
 * sampling.
 */
package com.telriria.RealtimeTracker;

class MoveEventHandler implements TimerCallback {
	public void onAlarm(TimerEntry entry) {
		if (MoveMonitor.sampling) {
			if (entry.requestCode == 0) MoveMonitor.rescheduleAndSample();
			else if (entry.requestCode == 1) MoveMonitor.stopSensorSampling(); 
		}
		
	}
}
