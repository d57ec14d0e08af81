/*
 * Stops the given service after a one-second pause on its own thread. If the thread is interrupted
 * during the pause, the stop is skipped.
 */
package com.telriria.RealtimeTracker;

class StopServiceDelayThread extends Thread {
	final TrackingService service;

	StopServiceDelayThread(TrackingService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			sleep(1000);
			service.stopSelf();
		} catch (InterruptedException ex) {

		}
	}
}
