/*
 * On click, asks the map activity to start or stop the service through startOrStopService.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class ToggleClickListener implements android.view.View.OnClickListener {
	final GenericMapActivity activity;
	ToggleClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.startOrStopService();				
	}
}
