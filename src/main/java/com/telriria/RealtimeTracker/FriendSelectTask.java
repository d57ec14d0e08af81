/*
 * Runnable that, when run, asks the given MapsforgeMapOverlay to focus on the track held by the
 * item's style.
 */
package com.telriria.RealtimeTracker;

class FriendSelectTask implements Runnable
   {
	final MapsforgeMapOverlay overlay;
	final AltMarkerItem item;
	
	FriendSelectTask(MapsforgeMapOverlay handlerOverlay, AltMarkerItem itemToCenter)
	{
		overlay = handlerOverlay;
		item = itemToCenter;
	}
	
	@Override
	public void run() 
	{
		overlay.focusOnFriend(item.style.track);
	}
}
