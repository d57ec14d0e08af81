/*
 * On click, calls the map activity's onGpsToggled; the clicked view is ignored.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class SecondToggleClickListener implements android.view.View.OnClickListener {
	final GenericMapActivity activity;
	SecondToggleClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.onGpsToggled();					
	}
}
