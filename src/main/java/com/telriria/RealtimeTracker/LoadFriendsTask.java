/*
 * Waits in the background for the friends list. It requests a location from NetworkService, then
 * polls once a second, up to 20 times, until ChatActivity.friends is set or ChatActivity.current
 * is null. On the UI thread it dismisses the progress dialog and, if current is still set, updates
 * receivers, then offers a retry on failure or checks received messages on success.
 */
package com.telriria.RealtimeTracker;

import android.app.ProgressDialog;
import android.os.AsyncTask;

class LoadFriendsTask extends AsyncTask<Void, Void, Void>
{
	final ChatActivity activity;
	final ProgressDialog dialog;
	
	LoadFriendsTask(ChatActivity activity, ProgressDialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		NetworkService.requestLocation();
		
		// wait up to 20 seconds for the friends to arrive.
		for(int i=0; i<20; i++) 
		{
			try 
			{
				Thread.sleep(1000);
			} 
			catch (InterruptedException e) {}
			
			// Checked after each 1 s sleep, so the wait lasts 1 to 20 s; a cleared
			// ChatActivity.current ends it early.
			if(ChatActivity.friends!=null || ChatActivity.current == null)
			{
				break;
			}
		}	
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		try
		{
			if(dialog!=null)
			{
				dialog.dismiss();
			}
			
			// With current null nothing else happens, so no retry dialog is shown.
			if(ChatActivity.current!=null)
			{
				activity.updateReceivers();
					
				if(ChatActivity.friends==null)
				{
					AlertDialogUtil.showConfirmationDialog(activity, 
							"Connecting failed", "Loading friends failed. Please check your internet connection. Would you like to try again?", 
							new LoadFriendsRetryListener(this));
				}
				else
				{
					activity.checkReceivedMessages();
				}
			}
		}
	
		
		catch(Exception ex)
		{
			AppLogger.logError("ChatActivity.Ex1", ex);
		}
		
	}
}
