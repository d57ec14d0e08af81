package com.telriria.RealtimeTracker;

import java.util.List;

/**
 * Holds a user list so that updateFriendMarkers can be called later with it.
 */
class ShowListRunnable implements Runnable {
    final GenericMapActivity mapActivity;
    final List regions;

    ShowListRunnable(GenericMapActivity mapActivity, List regions) {
        this.mapActivity = mapActivity;
        this.regions = regions;
    }

    @Override
    public void run() {
        this.mapActivity.updateFriendMarkers(this.regions);
    }
}
