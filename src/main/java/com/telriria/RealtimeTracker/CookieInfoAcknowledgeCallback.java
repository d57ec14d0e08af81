/*
 * Callback for GenericMapActivity that runs when the cookie notice has been acknowledged.
 */
package com.telriria.RealtimeTracker;

class CookieInfoAcknowledgeCallback implements AcknowledgeCallback {
	final GenericMapActivity activity;
	CookieInfoAcknowledgeCallback(GenericMapActivity activity){
		this.activity = activity;
	}
	/**
	 * Acknowledging hides the cookie info from now on and resumes with true.
	 */
	public void onAcknowledged() {
		// The flag is stored before account initialization resumes.
		Configuration2.setShowCookieInfo(false);
		activity.initAccountAsync(true);
	}
}
