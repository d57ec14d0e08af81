package com.telriria.RealtimeTracker;

/**
 * Calls the finish method on an activity
 */
class FinishOnCallback implements AcknowledgeCallback {

	final PermissionActivity activity;

	FinishOnCallback(PermissionActivity activity) {
		this.activity = activity;
	}

	public void onAcknowledged() {
		// Finishes the activity once the user has acknowledged.
		this.activity.finish();
	}
}
