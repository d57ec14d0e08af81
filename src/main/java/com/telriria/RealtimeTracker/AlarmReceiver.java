/*
 * Broadcast receiver on the alarm path: for every alarm broadcast it forces the CPU on and lets
 * TimerManager fire whatever is due.
 */
package com.telriria.RealtimeTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives every system alarm TimerManager sets and fires the due entries. The CPU is kept on
 * while they run; fireDueAlarms releases it when no Handler post is pending.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// This is set before firing, so the due alarms run with the CPU forced on.
			WakeLockManager.setForceCpuOn(true);
			// false: not called from the Handler path.
			TimerManager.fireDueAlarms(false);
		}
		catch (Exception e) {
			// Exceptions are logged and not rethrown, so onReceive always returns normally.
			AppLogger.logError("Exception on AlarmReceiver", e);
		}
	}
}
