/*
 * Dialog button handler that calls the activity's openLocationSettings whichever button index it
 * receives.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

class ResetDialogListener implements android.content.DialogInterface.OnClickListener{
	final GenericMapActivity activity;
	ResetDialogListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		activity.openLocationSettings();				
	}
}
