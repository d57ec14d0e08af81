/*
 * Schedules the tracking service to be started again about three seconds later through
 * AlarmManager.
 */
package com.telriria.RealtimeTracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

class RestartAlarmTask implements Runnable {
	final TrackingService service;

	RestartAlarmTask(TrackingService service) {
		this.service = service;
	}

	@Override
	public void run() {
		Intent intent = new Intent(service.getApplicationContext(),
				service.getClass());
		intent.setPackage(service.getPackageName());
		// Request code 1 with FLAG_ONE_SHOT makes this pending intent deliverable only once.
		PendingIntent pendingIntent = PendingIntent.getService(
				service.getApplicationContext(), 1, intent,
				PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager) service
				.getApplicationContext().getSystemService(
						Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP measures the 3000 ms delay in time since boot and allows the
		// alarm to wake the device.
		alarmService
				.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + 3000, pendingIntent);
	}
}
