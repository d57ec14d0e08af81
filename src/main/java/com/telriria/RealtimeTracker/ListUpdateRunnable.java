package com.telriria.RealtimeTracker;

import java.util.List;

/**
 * Defers updateFriendList with the captured list until this runnable is executed.
 */
class ListUpdateRunnable implements Runnable {
	final GenericMapActivity activity;
	final List items;
	ListUpdateRunnable(GenericMapActivity activity, List items){
		this.activity = activity;
		this.items = items;
	}
	public void run(){
		activity.updateFriendMarkers(items);
	}
	
}
