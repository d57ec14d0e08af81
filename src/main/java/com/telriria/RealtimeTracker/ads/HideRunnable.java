/*
 * Posted by scheduleHide; resets the ads and clears hideScheduled so a later pause can queue
 * another hide.
 */
package com.telriria.RealtimeTracker.ads;

class HideRunnable implements Runnable {
	
	final BaseAdHandler handler;

	HideRunnable(BaseAdHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.hideAndReset();
		handler.hideScheduled = false;
	}
}
