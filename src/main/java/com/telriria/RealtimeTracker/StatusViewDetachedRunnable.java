package com.telriria.RealtimeTracker;

final class StatusViewDetachedRunnable implements Runnable {

    private final TrackerCallbacks statusView;

    StatusViewDetachedRunnable(TrackerCallbacks statusView) {
        this.statusView = statusView;
    }

    @Override
    public void run() {
        // Notifies the view given at construction, even if another view attached later.
        this.statusView.onStatusViewDetached();
    }
}
