package com.telriria.RealtimeTracker;

/**
 * Runs centerOnItem for the item's track when this runnable executes.
 */
class TrackSelectTask implements Runnable
{
	final RealtimeOverlay overlay;
	final OsmMarkerItem item;
	
	TrackSelectTask(RealtimeOverlay handlerOverlay, OsmMarkerItem itemToCenter)
	{
		overlay = handlerOverlay;
		item = itemToCenter;
	}
	
	@Override
	public void run() 
	{
		overlay.centerOnItem(item.style.track);
	}
}
