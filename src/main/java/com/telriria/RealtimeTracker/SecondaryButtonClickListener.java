package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Forwards clicks on the secondary button to the activity.
 */
class SecondaryButtonClickListener implements View.OnClickListener{
	final GenericMapActivity activity;
	SecondaryButtonClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.onGpsToggled();
	}
}
