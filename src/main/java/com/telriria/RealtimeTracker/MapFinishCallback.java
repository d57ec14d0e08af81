/*
 * Closes the map activity once the user acknowledges the dialog this callback is attached to.
 */
package com.telriria.RealtimeTracker;

class MapFinishCallback implements AcknowledgeCallback{
	final GenericMapActivity activity;
	MapFinishCallback(GenericMapActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onAcknowledged() {
		activity.finish();
	}
}
