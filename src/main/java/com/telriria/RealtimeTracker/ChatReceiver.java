/*
 * Plain data holder for a message recipient. Its toString builds a "Message to" text from the
 * label alone.
 */
package com.telriria.RealtimeTracker;

class ChatReceiver 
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
