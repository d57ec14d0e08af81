/*
 * Applies a location and its time through mapManager.updateLocation with true as the second
 * argument, then redraws; only that call differs from LocationOnlyRunnable.
 */
package com.telriria.RealtimeTracker;

import android.location.Location;

class LocationUpdateRunnable implements java.lang.Runnable {
	final GenericMapActivity activity;
	final Location location;
	final long time;
	LocationUpdateRunnable(GenericMapActivity activity, Location location, long time){
		this.activity=activity;
		this.location = location;
		this.time = time;
	}
	public void run() {
		activity.mapManager.updateLocation(location, true, time);
		activity.mapManager.redraw();

	}
}
