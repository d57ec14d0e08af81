package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Sends clicks to the activity's action button handler.
 */
class ActionClickListener implements View.OnClickListener {
	final GenericMapActivity activity;
	ActionClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.syncFullscreenWithTabs();
	}
}
