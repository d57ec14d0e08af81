package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Reloads private regions when clicked.
 */
class MapRefreshClickListener implements View.OnClickListener{
	
	final GenericMapActivity activity;
	MapRefreshClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.hidePrivateRegionsPanel();
	}	
}
