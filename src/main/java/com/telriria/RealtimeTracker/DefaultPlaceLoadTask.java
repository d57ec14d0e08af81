package com.telriria.RealtimeTracker;

import android.os.AsyncTask;

/**
 * Loads the guest view level and the guest password from the server in the background and shows
 * them in the activity on the UI thread.
 */
class DefaultPlaceLoadTask extends AsyncTask<Void, Void, TrackEntry> {
	final PermissionActivity activity;

	DefaultPlaceLoadTask(PermissionActivity activity) {
		this.activity = activity;
	}

	@Override
	protected TrackEntry doInBackground(Void... params) {
		// Null signals a failed request.
		return NetworkService.getGuestViewLevel();
	}

	@Override
	protected void onPostExecute(TrackEntry result) {
		activity.applyGuestInfo(result);
	}
}
