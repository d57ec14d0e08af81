/*
 * On click, starts the video keyed "privateregions" through MainActivity.startVideo, passing the
 * map activity.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class PrivateRegionsClickListener implements View.OnClickListener {
	final GenericMapActivity activity;
	PrivateRegionsClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(View v) {
		MainActivity.startVideo(activity, "privateregions");		
	}
}
