/*
 * Runnable that carries a friend list to GenericMapActivity.updateFriendMarkers.
 */
package com.telriria.RealtimeTracker;

import java.util.List;

/**
 * Defers updateFriendMarkers with the captured list until this runnable is executed.
 */
class FriendMarkersUpdateRunnable implements Runnable {
	final GenericMapActivity activity;
	/**
	 * The list is captured by reference, and the same object is passed on when the runnable runs.
	 */
	final List items;
	FriendMarkersUpdateRunnable(GenericMapActivity activity, List items){
		this.activity = activity;
		this.items = items;
	}
	public void run(){
		activity.updateFriendMarkers(items);
	}
	
}
