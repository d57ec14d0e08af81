package com.telriria.RealtimeTracker;

import android.os.AsyncTask;

/**
 * Fetches the guest view level on a background thread and applies it to the activity on the UI
 * thread.
 */
class ShareGuestAccessLoadTask extends AsyncTask<Void, Object, GuestAccess> {

    private final ShareActivity activity;

    ShareGuestAccessLoadTask(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    protected GuestAccess doInBackground(Void... arg) {
        return loadShareData(arg);
    }

    @Override
    protected void onPostExecute(GuestAccess result) {
        applyShareData(result);
    }

    protected GuestAccess loadShareData(Void... arg0) {
        return NetworkService.getGuestViewLevel();
    }

    protected void applyShareData(GuestAccess result) {
        activity.applyGuestSettings(result);
    }
}
