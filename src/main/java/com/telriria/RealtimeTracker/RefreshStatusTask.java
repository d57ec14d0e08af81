package com.telriria.RealtimeTracker;

// Restores the tracker's status in the UI through the tracker callbacks.
final class RefreshStatusTask implements Runnable {
    RefreshStatusTask(TrackerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    final TrackerCallbacks callbacks;

    /**
     * The single call matches RefreshDisplayTask.
     */
    public void run() {
        this.callbacks.restoreState();
    }
}
