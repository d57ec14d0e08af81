/*
 * Runnable posted to a tracker view's UI thread that calls restoreState on that view when run.
 */
package com.telriria.RealtimeTracker;

final class ActivityRefreshRunnable implements Runnable {

    private final TrackerCallbacks statusView;

    ActivityRefreshRunnable(TrackerCallbacks statusView) {
        this.statusView = statusView;
    }

    @Override
    public void run() {
        this.statusView.restoreState();
    }
}
