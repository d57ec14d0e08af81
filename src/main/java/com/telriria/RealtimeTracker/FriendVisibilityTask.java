/*
 * Background task for FriendsActivity that changes one friend's visibility setting and reports the
 * result as a toast.
 */
package com.telriria.RealtimeTracker;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * A null result from the network call means success. Any other string is an error message shown as
 * is.
 */
class FriendVisibilityTask extends AsyncTask<Void, Void, String> {
	final FriendsActivity activity;
	final long friendId;
	final boolean disabled;
	final ProgressDialog progressDialog;
	
	FriendVisibilityTask(FriendsActivity activity,long friendId,boolean disabled,ProgressDialog progressDialog){
		this.activity=activity;
		this.friendId=friendId;
		this.disabled=disabled;
		this.progressDialog=progressDialog;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return this.sendRequest(params);
	}
	
	@Override
	protected void onPostExecute(String result){
		showResult(result);
	}
	
	protected String sendRequest(Void... params){
		// The second argument is always true here; only disabled varies between tasks.
		return NetworkService.updateFriendRequest(this.friendId, true, this.disabled);
	}
	
	protected void showResult(String requestResult){
		// A null dialog is skipped and a failing dismiss is ignored, so the toast still appears.
		if(this.progressDialog!=null){
			try{
				this.progressDialog.dismiss();
			}catch(Exception e){}
		}
		
		// The result string is shown as the toast text. Null becomes the success text.
		String resultMessage=(requestResult!=null)?requestResult:"Request was sent successfully.";
		
		Toast.makeText(this.activity, resultMessage, Toast.LENGTH_LONG).show();
		
		// The friend list is reloaded, with false, only on success.
		if(requestResult==null){
			activity.loadFriendList(false);
		}
	}
}
