package com.telriria.RealtimeTracker;

// Runnable — sets the GPS status listener; it is enabled when callbacks are present.
final class GpsListenerSetupTask implements Runnable {
    GpsListenerSetupTask(GpsController gpsController, TrackerCallbacks callbacks) {
        this.gpsController = gpsController;
        this.callbacks = callbacks;
    }

    final GpsController gpsController;
    final TrackerCallbacks callbacks;

    /**
     * Catches Throwable, including Errors, so a failure is only logged and never reaches the
     * thread running this task.
     */
    public void run() {
        try {
            // The second argument is always false here.
            this.gpsController.setGpsStatusRequested(this.callbacks != null, false);
        } catch (Throwable e) {
            AppLogger.logError("Exception in setGPSStatusListener", e);
        }
    }
}
