package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Opens the private regions video from the activity.
 */
class PrivateRegionsVideoClickListener implements View.OnClickListener {
	final GenericMapActivity activity;
	PrivateRegionsVideoClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		MainActivity.startVideo(activity, "privateregions");
	}
}
