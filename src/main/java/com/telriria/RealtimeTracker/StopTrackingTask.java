/*
 * Stops the network service on a background thread, then stops tracking on the UI thread and
 * clears the activity's stoppingService flag. Failures of NetworkService.stop are ignored, so
 * onStopped runs in every case.
 */
package com.telriria.RealtimeTracker;

import android.os.AsyncTask;

class StopTrackingTask extends AsyncTask<Void, Void, Void> {
    final GenericMapActivity mapActivity;

    StopTrackingTask(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    protected Void doInBackground(Void... voidArr) {
        return stopNetwork(voidArr);
    }

    @Override
    protected void onPostExecute(Void voidR) {
        onStopped(voidR);
    }

    protected Void stopNetwork(Void... voidArr) {
        try {
            NetworkService.stop();
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    protected void onStopped(Void voidR) {
        TrackingService.stopTracking();
        this.mapActivity.stoppingService = false;
    }
}
