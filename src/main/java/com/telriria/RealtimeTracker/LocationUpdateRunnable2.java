/*
 * Passes one location, the flag true and a timestamp to the map manager's updateLocation, then
 * redraws the map. The values are held so the call can be posted as a Runnable.
 */
package com.telriria.RealtimeTracker;

import android.location.Location;

class LocationUpdateRunnable2 implements Runnable {
    final GenericMapActivity mapActivity;
    final Location location;
    final long timestamp;

    LocationUpdateRunnable2(GenericMapActivity mapActivity, Location location, long timestamp) {
        this.mapActivity = mapActivity;
        this.location = location;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        this.mapActivity.mapManager.updateLocation(this.location, true, this.timestamp);
        this.mapActivity.mapManager.redraw();
    }
}
