/*
 * Click handler bound to one GenericMapActivity: each tap drives that activity's mapManager and
 * panel, and the handler keeps no other state of its own.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {
	final GenericMapActivity activity;
	
	ZoomOutClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
		// Zooms out, then shows the transparent panel again.
		activity.mapManager.zoomOut();
		activity.showTransparentPanel();
	}

}
