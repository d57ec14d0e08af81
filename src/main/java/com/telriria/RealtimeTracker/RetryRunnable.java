package com.telriria.RealtimeTracker;

class RetryRunnable implements Runnable {
	final RetryDialogListener owner;
	RetryRunnable(RetryDialogListener owner){
		this.owner = owner;
	}
	/**
	 * Reached from the retry button; passes true to startTrackingService.
	 */
	public void run() {
		owner.activity.openSettings(true);
	}
}
