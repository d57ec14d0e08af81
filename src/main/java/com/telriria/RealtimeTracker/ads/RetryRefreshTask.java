/*
 * Posted after a banner failure; retries through scheduleRefresh, which loads only once a minute
 * has passed since the last load.
 */
package com.telriria.RealtimeTracker.ads;

class RetryRefreshTask implements Runnable {
	
	final BaseAdHandler handler;

	RetryRefreshTask(BaseAdHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.scheduleRefresh(60 * 1000); // Retry later
	}
}
