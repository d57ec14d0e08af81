/*
 * Handles submitted username text: null is ignored, empty text shows a short toast, and anything
 * else starts a friend search on the activity.
 */
package com.telriria.RealtimeTracker;

import android.widget.Toast;

class UsernameInputListener implements TextInputCallback {
	final FriendsActivity activity;
	
	UsernameInputListener(FriendsActivity activity){
		this.activity=activity;
	}
	
	public void onTextSubmitted(String text) {
		if(text!=null){
			// Whitespace-only text is not equal to the empty string, so it is passed on to the
			// search.
			if(text.equals("")) {
            	Toast.makeText(this.activity, "This username is not valid", Toast.LENGTH_SHORT).show();
            }else{
            	this.activity.searchFriends(text);
            }
		}
	}
}
