package com.telriria.RealtimeTracker;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final GenericMapActivity activity;
	
	RefreshClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(View v) {
		// Zooms in, then shows the transparent panel again.
		activity.mapManager.zoomIn();
		activity.showTransparentPanel();
	}
}
