package com.telriria.RealtimeTracker;

// Restores the UI state through the tracker callbacks.
final class RefreshDisplayTask implements Runnable {
    RefreshDisplayTask(TrackerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    final TrackerCallbacks callbacks;

    /**
     * Only forwards to restoreState; this has the same effect as RefreshStatusTask.
     */
    public void run() {
        this.callbacks.restoreState();
    }
}
