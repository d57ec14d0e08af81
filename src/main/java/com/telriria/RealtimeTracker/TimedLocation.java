/*
 * Pairs an Android Location with a timestamp and an elapsed-time value kept alongside it.
 */
package com.telriria.RealtimeTracker;

import android.location.Location;

public class TimedLocation {
	Location location;
	long timestamp;
	long elapsedTime;
}
