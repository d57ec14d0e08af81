/*
 * Click listener that forwards every click to GenericMapActivity.syncFullscreenWithTabs.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Steps the map through its tab and fullscreen states.
 */
class FullscreenToggleClickListener implements View.OnClickListener {
	/**
	 * The activity whose map layout is toggled.
	 */
	final GenericMapActivity activity;
	FullscreenToggleClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.syncFullscreenWithTabs();
	}
}
