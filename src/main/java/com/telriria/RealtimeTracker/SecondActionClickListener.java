package com.telriria.RealtimeTracker;

import android.view.View;

class SecondActionClickListener implements View.OnClickListener {
	final GenericMapActivity activity;
	
	SecondActionClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
		// Zooms out, then shows the transparent panel again.
		activity.mapManager.zoomOut();
		activity.showTransparentPanel();
	}

}
