package com.telriria.RealtimeTracker;

class FinishCallback implements AcknowledgeCallback {
	final GoogleMapActivity activity;
	FinishCallback(GoogleMapActivity activity){
		this.activity = activity;
	}
	/**
	 * Acknowledging the message closes the activity.
	 */
	public void onAcknowledged() {
		activity.finish();				
	}
}
