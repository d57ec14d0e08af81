/*
 * Click handler that hands every click on the GPS toggle to the activity's onGpsToggled, whichever
 * view was clicked.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Forwards clicks on the GPS toggle to the activity.
 */
class GpsToggleClickListener implements View.OnClickListener{
	final GenericMapActivity activity;
	GpsToggleClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.onGpsToggled();
	}
}
