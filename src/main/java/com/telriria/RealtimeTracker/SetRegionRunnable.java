/*
 * Applies the inverse-region value chosen on the checkbox to the map through the listener's
 * activity.
 */
package com.telriria.RealtimeTracker;

class SetRegionRunnable implements Runnable {
	final InverseRegionListener listener;
	final boolean enabled;
	SetRegionRunnable(InverseRegionListener listener, boolean enabled){
		this.listener = listener;
		this.enabled = enabled;
	}

	public void run() {
		listener.activity.mapManager.setRegionInverse(enabled);
	}
}
