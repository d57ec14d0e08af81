/*
 * Runs the guest settings request off the UI thread, then hands its result to the activity's
 * applyGuestInfo.
 */
package com.telriria.RealtimeTracker;

import android.os.AsyncTask;

/**
 * Loads the guest view level and the guest password from the server in the background and shows
 * them in the activity on the UI thread.
 */
class GuestAccessLoadTask extends AsyncTask<Void, Void, GuestAccess> {
	final PermissionActivity activity;

	GuestAccessLoadTask(PermissionActivity activity) {
		this.activity = activity;
	}

	@Override
	protected GuestAccess doInBackground(Void... params) {
		// Null signals a failed request.
		return NetworkService.getGuestViewLevel();
	}

	@Override
	protected void onPostExecute(GuestAccess result) {
		// Called even when the result is null, so applyGuestInfo must handle a failed load.
		activity.applyGuestInfo(result);
	}
}
