package com.telriria.RealtimeTracker;

import android.os.SystemClock;

// Updates the hint/status text displayed to the user.
// While GPS is active (or more than 5 poor fixes came in a row) it alternates every 15 seconds
// between the regular status text and a hint about what the user can do.
final class HintUpdateTask implements Runnable {
    /**
     * Holds only the callbacks; the display timing lives in the shared fields of StatusController.
     */
    HintUpdateTask(TrackerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    final TrackerCallbacks callbacks;

    /**
     * Writes showHint and hintToggleTime in StatusController, so each run may change what the next
     * run shows.
     */
    public void run() {
        String hintText;

        // Without active GPS and with up to 5 poor fixes in a row only the status text is shown
        if (!StatusController.gpsActive && StatusController.poorAccuracyCount <= 5) {
            hintText = StatusController.getLastTransmissionText();
        } else {
            // Every 15 seconds, flip between showing the status text and a hint
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Strict comparison: a run exactly at hintToggleTime keeps the current mode. A hintToggleTime
            // already in the past flips on the first run.
            if (elapsedRealtime > StatusController.hintToggleTime) {
                StatusController.showHint = !StatusController.showHint;
                StatusController.hintToggleTime = elapsedRealtime + 15 * 1000; // next flip in 15 seconds
            }

            if (StatusController.showHint) {
                // Hint mode — tell the user what to do to get a better GPS accuracy
                if (!StatusController.gpsActive && Configuration2.gpsAccuracyLimit.getValue() <= AccuracyLevel.Good.getValue()) {
                    // Reached only with GPS inactive, which in this branch means more than 5 poor
                    // fixes in a row, and a limit at or below Good.
                    hintText = "Hint: Check configured accuracy limit.";
                } else {
                hintText = "Hint: Clear view of the sky required.";
                }
            } else {
                hintText = StatusController.getLastTransmissionText();
            }
        }

        // Update the UI with the hint/status text
        this.callbacks.showMessage(hintText);
    }
}
