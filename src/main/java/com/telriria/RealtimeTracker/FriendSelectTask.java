package com.telriria.RealtimeTracker;

/**
 * Posted from the draw pass to recenter on the followed user's track.
 */
class FriendSelectTask implements Runnable
   {
	final MapOverlayMapsforge overlay;
	final AltMarkerItem item;
	
	FriendSelectTask(MapOverlayMapsforge handlerOverlay, AltMarkerItem itemToCenter)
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
