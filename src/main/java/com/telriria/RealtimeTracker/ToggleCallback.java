package com.telriria.RealtimeTracker;

class ToggleCallback implements AcknowledgeCallback {
	final GenericMapActivity activity;
	ToggleCallback(GenericMapActivity activity){
		this.activity = activity;
	}
	/**
	 * Acknowledging hides the cookie info from now on and resumes with true.
	 */
	public void onAcknowledged() {
		Configuration2.setShowCookieInfo(false);
		activity.initAccountAsync(true);
	}
}
