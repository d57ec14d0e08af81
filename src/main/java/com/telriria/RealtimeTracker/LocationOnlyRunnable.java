/*
 * Passes a location and its time to mapManager.updateLocationWithTime, then redraws the map; both
 * values are fixed when the runnable is constructed.
 */
package com.telriria.RealtimeTracker;

import android.location.Location;

class LocationOnlyRunnable implements java.lang.Runnable {
	final GenericMapActivity activity;
	final Location location;
	final long time;
	LocationOnlyRunnable(GenericMapActivity activity, Location location, long time){
		this.activity=activity;
		this.location = location;
		this.time = time;
	}
	public void run() {
		activity.mapManager.updateLocationWithTime(location, time);
		activity.mapManager.redraw();

	}
}
