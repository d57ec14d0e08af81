package com.telriria.RealtimeTracker;

/**
 * Called when user movement is detected
 */
public interface MoveListener {

	/**
	 * Can fire for several readings within one sampling window.
	 */
	void onMoved();
}
