/*
 * Runnable that, when run, centers the given OsmMapOverlay on the track held by the marker item's
 * style.
 */
package com.telriria.RealtimeTracker;

class TrackSelectTask implements Runnable
{
	final OsmMapOverlay overlay;
	final OsmMarkerItem item;
	
	TrackSelectTask(OsmMapOverlay handlerOverlay, OsmMarkerItem itemToCenter)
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
