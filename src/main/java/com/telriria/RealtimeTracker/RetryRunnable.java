package com.telriria.RealtimeTracker;

class RetryRunnable implements Runnable {
	final RetryDialogListener owner;
	RetryRunnable(RetryDialogListener owner){
		this.owner = owner;
	}
	/**
	 * Reached from the retry button; opens the settings at the account settings.
	 */
	public void run() {
		owner.activity.openSettings(true);
	}
}
