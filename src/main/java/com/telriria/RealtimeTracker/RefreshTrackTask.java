package com.telriria.RealtimeTracker;

// Enables the GPS tracker again through the tracker callbacks.
final class RefreshTrackTask implements Runnable {
    RefreshTrackTask(TrackerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    final TrackerCallbacks callbacks;

    /**
     * Unlike RestartTrackingTask, this neither releases the wake lock nor resets StatusController.
     */
    public void run() {
        callbacks.refreshControls();
    }
}
