/*
 * Takes a submitted text size, stores it in Configuration2 and has the chat activity reapply its
 * font size.
 */
package com.telriria.RealtimeTracker;

class ChatSettingsInputListener implements TextInputCallback
{
	final ChatActivity activity;
	
	ChatSettingsInputListener(ChatActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onTextSubmitted(String text)
	{
		try
		{
			// Non-numeric input such as "abc" throws here, and the empty catch drops it without
			// storing or applying a size.
			Integer size = Integer.valueOf(text);
			Configuration2.setTextSize(size.intValue());
			activity.applyFontSize();
		}
		catch(Exception ex)
		{}
	}
}
