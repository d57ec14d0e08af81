/*
 * Runnable that sets the overlay state's locked flag to false each time it runs.
 */
package com.telriria.RealtimeTracker;

class ResetAutoFollowTask implements Runnable {
	final GoogleMapOverlay overlay;
	
	ResetAutoFollowTask(GoogleMapOverlay overlay) {
		this.overlay = overlay;
	}
	
	@Override
	public void run() {
		overlay.state.locked = false;
	}
}
