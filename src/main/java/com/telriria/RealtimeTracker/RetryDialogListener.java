package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
	final GenericMapActivity activity;
	RetryDialogListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		// The service restart is posted to the UI thread through RetryRunnable.
		activity.runOnUiThread(new RetryRunnable(this));
	}
}
