/*
 * Receives the TimerEntry whose trigger time has passed in TimerManager.
 */
package com.telriria.RealtimeTracker;

public interface TimerCallback
{
	public void onAlarm(TimerEntry pTimerEntry);
}
