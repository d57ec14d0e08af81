/*
 * Timer task that asks NetworkService for a refresh on each run.
 */
package com.telriria.RealtimeTracker;

import java.util.TimerTask;

final class PeriodicTask extends TimerTask {
	public void run() {
		NetworkService.requestRefresh();
	}
}
