/*
 * Runnable that clears the locked flag of the OsmMapOverlay's state when it runs.
 */
package com.telriria.RealtimeTracker;

class ResetPendingTrackTask implements Runnable
{
	final OsmMapOverlay overlay;
	
	ResetPendingTrackTask(OsmMapOverlay handlerOverlay)
	{
		overlay = handlerOverlay;
	}
	
	@Override
	public void run() 
	{
		overlay.state.locked = false;
	}
}
