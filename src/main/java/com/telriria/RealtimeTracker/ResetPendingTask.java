/*
 * Runnable that clears the locked flag of the MapsforgeMapOverlay's state when it runs.
 */
package com.telriria.RealtimeTracker;

class ResetPendingTask implements Runnable
{
	final MapsforgeMapOverlay overlay;
	
	ResetPendingTask(MapsforgeMapOverlay handlerOverlay)
	{
		overlay = handlerOverlay;
	}
	
	@Override
	public void run() 
	{
		overlay.state.locked = false;
	}
}
