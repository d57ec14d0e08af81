/*
 * Posted by scheduleRefresh; clears the handler's slot so a new task can be posted, then
 * reschedules with its remaining delay or marks the refresh pending while paused.
 */
package com.telriria.RealtimeTracker.ads;

class RefreshTask implements Runnable {
	
	final BaseAdHandler handler;
	final long delay;

	RefreshTask(BaseAdHandler handler, long delay) {
		this.handler = handler;
		this.delay = delay;
	}

	@Override
	public void run() {
		handler.refreshTask = null;
		if (!handler.firstLoad) {

			if (handler.paused) {
				handler.refreshPending = true;
			} else {
				handler.scheduleRefresh(delay);
			}
		}
	}
}
