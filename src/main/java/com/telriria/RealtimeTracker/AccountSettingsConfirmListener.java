/*
 * Dialog button handler for GenericMapActivity that asks for the account settings to be opened
 * once any button is pressed.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

class AccountSettingsConfirmListener implements DialogInterface.OnClickListener {
	/**
	 * The posted runnable receives this listener, and the activity is reachable through this
	 * field.
	 */
	final GenericMapActivity activity;
	AccountSettingsConfirmListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		// Opening the account settings is posted to the UI thread through OpenAccountSettingsRunnable.
		activity.runOnUiThread(new OpenAccountSettingsRunnable(this));
	}
}
