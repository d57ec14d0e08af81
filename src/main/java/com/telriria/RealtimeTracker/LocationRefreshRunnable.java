/*
 * Passes one location and its timestamp to the map manager's updateLocationWithTime, then redraws
 * the map. The values are held so the call can be posted as a Runnable.
 */
package com.telriria.RealtimeTracker;

import android.location.Location;

class LocationRefreshRunnable implements Runnable {
    final GenericMapActivity mapActivity;
    final Location location;
    final long timestamp;

    LocationRefreshRunnable(GenericMapActivity mapActivity, Location location, long timestamp) {
        this.mapActivity = mapActivity;
        this.location = location;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        this.mapActivity.mapManager.updateLocationWithTime(this.location, this.timestamp);
        this.mapActivity.mapManager.redraw();
    }
}
