/*
 * Handles the retry question after a failed friends load: YES starts loadFriends again on the
 * task's activity, any other answer does nothing, and exceptions are logged.
 */
package com.telriria.RealtimeTracker;

class LoadFriendsRetryListener implements ConfirmationCallback
{
	final LoadFriendsTask task;
	
	LoadFriendsRetryListener(LoadFriendsTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onAnswer(ConfirmAnswer answer)
	{
		try
		{
			if(answer==ConfirmAnswer.YES)
			{
				task.activity.loadFriends();
			}
		}
		catch(Exception ex)
		{
			AppLogger.logError("Exception in ChatActivity.loadFriends.onPostExecute", ex);
		}
	}
}
