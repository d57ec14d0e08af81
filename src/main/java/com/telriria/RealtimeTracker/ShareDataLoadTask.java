package com.telriria.RealtimeTracker;

import android.os.AsyncTask;

/**
 * Fetches the guest view level on a background thread and applies it to the activity on the UI
 * thread.
 */
class ShareDataLoadTask extends AsyncTask<Void, Object, TrackEntry> {

    private final ShareActivity activity;

    ShareDataLoadTask(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    protected TrackEntry doInBackground(Void... arg) {
        return loadShareData(arg);
    }

    @Override
    protected void onPostExecute(TrackEntry result) {
        applyShareData(result);
    }

    protected TrackEntry loadShareData(Void... arg0) {
        return NetworkService.getGuestViewLevel();
    }

    protected void applyShareData(TrackEntry result) {
        activity.applyGuestSettings(result);
    }
}
