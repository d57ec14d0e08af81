package com.telriria.RealtimeTracker;

final class ActivityUpdateRunnable implements Runnable {

    private final TrackerCallbacks statusView;

    ActivityUpdateRunnable(TrackerCallbacks statusView) {
        this.statusView = statusView;
    }

    @Override
    public void run() {
        // Notifies the view given at construction, even if another view attached later.
        this.statusView.onStatusViewDetached();
    }
}
