/*
 * Confirmation callback for a friend request task: only a YES answer opens
 * BuyFriendPermissionActivity from the task's activity, and any other answer does nothing.
 */
package com.telriria.RealtimeTracker;

import android.content.Intent;

class BuyPermissionDialogListener implements ConfirmationCallback {
	final SendFriendRequestTask task;
	
	BuyPermissionDialogListener(SendFriendRequestTask task){
		this.task=task;
	}
	
	public void onAnswer(ConfirmAnswer answer) {
		if(answer==ConfirmAnswer.YES){
			Intent intent=new Intent(task.activity, BuyFriendPermissionActivity.class);
			task.activity.startActivity(intent);
		}
	}
}
