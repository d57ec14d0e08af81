package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Closes the private regions panel when clicked.
 */
class PrivateRegionsCancelClickListener implements View.OnClickListener{
	
	final GenericMapActivity activity;
	PrivateRegionsCancelClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.hidePrivateRegionsPanel();
	}	
}
