/*
 * Passes a list of track locations and its timestamp to the map manager's updateTrackHistory, then
 * redraws the map. The values are held so the call can be posted as a Runnable.
 */
package com.telriria.RealtimeTracker;

import java.util.LinkedList;

class LinkedListUpdateRunnable implements Runnable {
    final GenericMapActivity mapActivity;
    final LinkedList locations;
    final long timestamp;

    LinkedListUpdateRunnable(GenericMapActivity mapActivity, LinkedList locations, long timestamp) {
        this.mapActivity = mapActivity;
        this.locations = locations;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        this.mapActivity.mapManager.updateTrackHistory(this.locations, this.timestamp);
        this.mapActivity.mapManager.redraw();
    }
}
