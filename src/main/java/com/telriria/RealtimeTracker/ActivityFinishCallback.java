/*
 * Ends the configuration activity once acknowledged, by calling finish on the activity passed in
 * at construction.
 */
package com.telriria.RealtimeTracker;

// Callback — closes the TrackConfigActivity when acknowledged.
class ActivityFinishCallback implements AcknowledgeCallback {
    ActivityFinishCallback(TrackConfigActivity activity) {
        this.activity = activity;
    }

    final TrackConfigActivity activity;

    public void onAcknowledged() {
        this.activity.finish();
    }
}
