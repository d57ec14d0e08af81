/*
 * Runnable that calls NetworkService.run on whatever thread executes it.
 */
package com.telriria.RealtimeTracker;

final class ServiceUpdateTask implements Runnable {
	public void run() {
		NetworkService.run();
	}
}
