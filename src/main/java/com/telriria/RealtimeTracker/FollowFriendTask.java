/*
 * Runnable that centers the overlay on the track read from the item's style at run time, not at
 * construction.
 */
package com.telriria.RealtimeTracker;

class FollowFriendTask implements Runnable {
	final GoogleMapOverlay overlay;
	final MarkerOverlayItem item;
	
	FollowFriendTask(GoogleMapOverlay overlay, MarkerOverlayItem item) {
		this.overlay = overlay;
		this.item = item;
	}
	
	@Override
	public void run() {
		overlay.centerOnFriend(item.style.track);
	}
}
