/*
 * Background task for FriendsActivity that sends a reply to a friend request off the UI thread and
 * then reports the outcome. doInBackground calls processRequest, and onPostExecute, on the UI
 * thread, passes the returned text to showResult.
 */
package com.telriria.RealtimeTracker;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Passes friendContext and accept unchanged. As with the other tasks, a null result means success.
 */
class FriendReplyTask extends AsyncTask<Void, Void, String> {
	final FriendsActivity activity;
	final long friendId;
	final boolean friendContext;
	final boolean accept;
	final ProgressDialog progressDialog;
	
	FriendReplyTask(FriendsActivity activity,long friendId,boolean friendContext,boolean accept, ProgressDialog progressDialog){
		this.activity=activity;
		this.friendId=friendId;
		this.friendContext=friendContext;
		this.accept=accept;
		this.progressDialog=progressDialog;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		// Runs on a worker thread, where the network call blocks.
		return processRequest(params);
	}
	
	@Override
	protected void onPostExecute(String resultMessage){	
		this.showResult(resultMessage);
	}
	
	protected String processRequest(Void... params){
		return NetworkService.replyFriendRequest(this.friendId, this.friendContext, this.accept);
	}
	
	protected void showResult(String requestResult){
		// The dialog may be null. A failure while dismissing it is ignored, so the result is still
		// shown.
		if(this.progressDialog!=null){
			try{
				this.progressDialog.dismiss();
			}catch(Exception e){}
		}
		
		// The result string is shown as the toast text. Null becomes the success text.
		String resultMessage=(requestResult!=null)?requestResult:"Your request has been processed.";
		
		Toast.makeText(this.activity, resultMessage, Toast.LENGTH_LONG).show();
		
		// The friend list is reloaded, with false, only on success. On an error the list stays as
		// it was.
		if(requestResult==null){
			this.activity.loadFriendList(false);
		}
	}
}
