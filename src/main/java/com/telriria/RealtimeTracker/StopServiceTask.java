package com.telriria.RealtimeTracker;

import android.os.AsyncTask;

class StopServiceTask extends AsyncTask<Void, Void, Void> {
	final GenericMapActivity activity;
	StopServiceTask(GenericMapActivity activity){
		this.activity = activity;
	}
	@Override
	protected void onPostExecute(Void unused) {
		onCleanupDone(unused);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return runInBackground(params);
	}

	/**
	 * Runs off the UI thread. A failure to stop NetworkService is ignored, so onPostExecute still
	 * runs.
	 */
	protected Void runInBackground(Void... params) {
		try {
			NetworkService.stop();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Runs on the UI thread after the background stop and clears stoppingService.
	 */
	protected void onCleanupDone(Void unused) {
		TrackingService.stopTracking();
		activity.stoppingService = false;
	}

}
