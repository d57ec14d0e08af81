package com.telriria.RealtimeTracker;

// Redraws the GPS status, resets the tracking state and refreshes the controls.
final class RestartTrackingTask implements Runnable {
    RestartTrackingTask(TrackerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    final TrackerCallbacks callbacks;

    @Override
    public void run() {
        this.callbacks.redrawGpsStatus();

        // Reset comes after the redraw and before refreshControls, so the controls show the
        // cleared state.
        StatusController.resetTracking();

        this.callbacks.refreshControls();
    }
}
