package com.telriria.RealtimeTracker;

class ChatMessage 
{
	public String label;
	public String nickname;
	public String username;
	public long userId;

	@Override
	public String toString()
	{
		// Only the label appears; nickname, username and userId are left out.
		return "Message to " + label;
	}
}
