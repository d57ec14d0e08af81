/*
 * Click handler that, on any click, starts the video keyed "addfirstfriend" through MainActivity
 * on the stored friends activity.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class AddFirstFriendClickListener implements View.OnClickListener {
	final FriendsActivity activity;
	
	AddFirstFriendClickListener(FriendsActivity activity){
		this.activity=activity;
	}
	
	public void onClick(View v) {
		MainActivity.startVideo(this.activity, "addfirstfriend");
	}
}
