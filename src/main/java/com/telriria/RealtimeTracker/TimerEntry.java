/*
 * One scheduled alarm: elapsed-realtime trigger time, callback and request code.
 */
package com.telriria.RealtimeTracker;

public class TimerEntry
{
	public long triggerTime;
	public TimerCallback callback;
	public int requestCode;
	
}
