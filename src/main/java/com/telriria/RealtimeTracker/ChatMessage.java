package com.telriria.RealtimeTracker;

class ChatMessage 
{
	public String recipient;
	public String content;
	public String text;
	public long timestamp;

	@Override
	public String toString()
	{
		// Only the recipient appears; content, text and timestamp are left out.
		return "Message to " + recipient;
	}
}
