/*
 * Sends the chat activity's current message whenever the attached view is clicked.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class ChatSendClickListener implements View.OnClickListener
{
	final ChatActivity activity;
	
	ChatSendClickListener(ChatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) 
	{
		activity.sendMessage();
	}
}
