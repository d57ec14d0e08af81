package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Forwards clicks on the primary button to the activity.
 */
class PrimaryButtonClickListener implements View.OnClickListener{
	final GenericMapActivity activity;
	PrimaryButtonClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.startOrStopService();
	}
}
