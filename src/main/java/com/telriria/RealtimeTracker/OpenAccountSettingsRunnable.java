/*
 * Defers a call to openSettings(true) on the owner's activity into a Runnable; the owner and its
 * activity are read only at the moment run executes.
 */
package com.telriria.RealtimeTracker;

class OpenAccountSettingsRunnable implements Runnable {
	final AccountSettingsConfirmListener owner;
	OpenAccountSettingsRunnable(AccountSettingsConfirmListener owner){
		this.owner = owner;
	}
	/**
	 * Reached from the "Yes" button; opens the settings at the account settings.
	 */
	public void run() {
		owner.activity.openSettings(true);
	}
}
