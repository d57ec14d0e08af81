/*
 * Finishes the map activity once the acknowledgement it waits for arrives.
 */
package com.telriria.RealtimeTracker;

class FinishCallback implements AcknowledgeCallback {
	final GenericMapActivity activity;
	FinishCallback(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onAcknowledged() {
		activity.finish();				
	}
}
