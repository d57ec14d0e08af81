/*
 * Sends the chat message when the keyboard reports the send action; it returns true for every
 * action, so any editor action counts as handled even when nothing is sent.
 */
package com.telriria.RealtimeTracker;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class ChatEditorActionListener implements TextView.OnEditorActionListener
{
	final ChatActivity activity;
	
	ChatEditorActionListener(ChatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		if(actionId == EditorInfo.IME_ACTION_SEND)
		{
			activity.sendMessage();
		}
			
		return true;
	}
}
