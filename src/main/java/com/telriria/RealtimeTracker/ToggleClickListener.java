package com.telriria.RealtimeTracker;

import android.view.View;

class ToggleClickListener implements android.view.View.OnClickListener {
	final GoogleMapActivity activity;
	ToggleClickListener(GoogleMapActivity activity){
		this.activity = activity;
	}
	/**
	 * Sends the click to the activity's toggle handler.
	 */
	public void onClick(View v) {
		activity.onToggleClick();				
	}
}
