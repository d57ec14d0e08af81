/*
 * Passes each friend action it receives straight to the friends activity's performAction,
 * unchanged.
 */
package com.telriria.RealtimeTracker;

class FriendActionForwarder implements FriendActionListener {
	final FriendsActivity activity;
	
	FriendActionForwarder(FriendsActivity activity){
		this.activity=activity;
	}
	
	public void onAction(FriendInfo friend,FriendAction action){
		activity.performAction(friend, action);
	}
}
