/*
 * On click, starts the video keyed "register" through MainActivity.startVideo, passing the map
 * activity.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class RegisterClickListener implements View.OnClickListener {
	final GenericMapActivity activity;
	RegisterClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(View v) {
		MainActivity.startVideo(activity, "register");
	}
}
