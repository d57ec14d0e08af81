/*
 * On a click, calls followUser on the activity's mapManager, passing null.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class MyLocationClickListener implements View.OnClickListener {
	final GenericMapActivity activity;
	MyLocationClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.mapManager.followUser(null);

	}
}
