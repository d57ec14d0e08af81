package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Forwards clicks on the service toggle to the activity.
 */
class ServiceToggleClickListener implements View.OnClickListener{
	final GenericMapActivity activity;
	ServiceToggleClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.startOrStopService();
	}
}
