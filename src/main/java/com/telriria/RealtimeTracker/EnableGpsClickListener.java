/*
 * Dialog button listener bound to one GenericMapActivity.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

/**
 * The "Enable GPS" button: opens the location settings through the activity.
 */
class EnableGpsClickListener implements DialogInterface.OnClickListener{
	final GenericMapActivity activity;
	EnableGpsClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dia, int which) {
		activity.openLocationSettings();
	}	
}
