/*
 * Click handler bound to one GenericMapActivity: each tap drives that activity's mapManager and
 * panel, and the handler keeps no state besides that activity.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class ZoomInClickListener implements View.OnClickListener {
	final GenericMapActivity activity;
	
	ZoomInClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(View v) {
		// Zooms in, then shows the transparent panel again.
		activity.mapManager.zoomIn();
		activity.showTransparentPanel();
	}
}
