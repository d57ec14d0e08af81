/*
 * Sends a chosen level and password to the server off the UI thread, then reports back with a
 * toast and a call to applyGuestInfo, passing null on failure.
 */
package com.telriria.RealtimeTracker;

import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Saves the guest view level and the guest password on the server in the background and shows the
 * outcome in the activity on the UI thread.
 */
class GuestAccessSaveTask extends AsyncTask<Void, Void, String> {
	final PermissionActivity activity;
	final AllowedUsers level;
	final String password;

	GuestAccessSaveTask(PermissionActivity activity, AllowedUsers level, String password) {
		this.activity = activity;
		this.level = level;
		this.password = password;
	}

	@Override
	protected String doInBackground(Void... params) {
		// Null means success, anything else is the error text.
		return NetworkService.setGuestViewLevel(level, password);
	}

	@Override
	protected void onPostExecute(String error) {
		GuestAccess saved = null;
		if (error == null) {
			// The saved values are the ones that were sent, not ones read back from the server.
			saved = new GuestAccess();
			saved.level = level;
			saved.password = password;
			Toast.makeText(activity, "Settings saved.", Toast.LENGTH_SHORT).show();
		}
		else {
			// The long duration leaves time to read the server's error text.
			Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
		}
		// On failure the screen asks for a refresh, as the state on the server is not known.
		activity.applyGuestInfo(saved);
	}
}
