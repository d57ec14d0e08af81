/*
 * Posts an IconDecodeRunnable to the activity handler for each answer. attempts is raised only
 * inside that runnable, so the first four answers (attempts -1 to 2) run at once and later ones
 * wait 30000 ms.
 */
package com.telriria.RealtimeTracker;

class IconLoadCallback implements TextCallback {
	final GenericMapActivity activity;
	final TrackedUser item;
	final String key;
	final TrackMarker callback;
	int attempts;
	TextCallback self;
	IconLoadCallback(GenericMapActivity activity, TrackedUser item, String key, TrackMarker callback){
		this.activity = activity;
		this.item = item;
		this.key = key;
		this.callback = callback;
		this.attempts = -1;
		this.self = this;
	}
	public void onText(String s) {
		activity.handler.postDelayed(new IconDecodeRunnable(this, s),
				(attempts < 3) ? 0 : 30000);
	}
	
	

}
