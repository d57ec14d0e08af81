package com.telriria.RealtimeTracker;

// Releases the WakeLock, resets the GPS state and enables the GPS provider again.
final class RestartTrackingTask implements Runnable {
    RestartTrackingTask(TrackerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    final TrackerCallbacks callbacks;

    @Override
    public void run() {
        this.callbacks.releaseWakeLock();

        // Reset comes after the wake lock release and before enableGps, so GPS restarts from
        // cleared state.
        StatusController.resetTracking();

        this.callbacks.enableGps();
    }
}
