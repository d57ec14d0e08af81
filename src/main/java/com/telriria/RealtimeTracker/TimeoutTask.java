package com.telriria.RealtimeTracker;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
	public void run() {
		// The flag is set before signal so the woken thread sees the forced update.
		NetworkService.forceLocationUpdate = true;
		NetworkService.signal.signal();
	}
}
