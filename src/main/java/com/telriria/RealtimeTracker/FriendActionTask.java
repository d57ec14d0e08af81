package com.telriria.RealtimeTracker;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Passes flagA and flagB unchanged. As with the other tasks, a null result means success.
 */
class FriendActionTask extends AsyncTask<Void, Void, String> {
	final FriendsActivity activity;
	final long friendId;
	final boolean flagA;
	final boolean flagB;
	final ProgressDialog progressDialog;
	
	FriendActionTask(FriendsActivity activity,long friendId,boolean flagA,boolean flagB, ProgressDialog progressDialog){
		this.activity=activity;
		this.friendId=friendId;
		this.flagA=flagA;
		this.flagB=flagB;
		this.progressDialog=progressDialog;
	}
	
	@Override
	protected String doInBackground(Void... arg0) {
		return processRequest(arg0);
	}
	
	@Override
	protected void onPostExecute(String resultMessage){	
		this.showResult(resultMessage);
	}
	
	protected String processRequest(Void... arg0){
		String requestResult=NetworkService.replyFriendRequest(this.friendId, this.flagA, this.flagB);
		return requestResult;
	}
	
	protected void showResult(String requestResult){
		if(this.progressDialog!=null){
			try{
				this.progressDialog.dismiss();
			}catch(Exception e){}
		}
		
		// The result string is shown as the toast text. Null becomes the success text.
		String resultMessage=(requestResult!=null)?requestResult:"Your request has been processed.";
		
		Toast.makeText(this.activity, resultMessage, Toast.LENGTH_LONG).show();
		
		if(requestResult==null){
			this.activity.loadFriendList(false);
		}
	}
}
