/*
 * Sends a friend request for one username off the UI thread and reports the outcome on it. The
 * background step calls NetworkService.addFriend. The result step closes the progress dialog and
 * shows a toast or, when the friend limit was hit, a confirmation that can open the purchase
 * screen. After a success it reloads the activity's friend list.
 */
package com.telriria.RealtimeTracker;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

class SendFriendRequestTask extends AsyncTask<Void, Void, FriendLimitResponse> {
	final FriendsActivity activity;
	final String username;
	
	final ProgressDialog progressDialog;
	SendFriendRequestTask(FriendsActivity activity,String username,ProgressDialog progressDialog){
		this.activity=activity;
		this.username=username;
		this.progressDialog=progressDialog;
	}
	
	@Override
	protected FriendLimitResponse doInBackground(Void... arg0) {
		return sendRequest(arg0);
	}
	
	@Override
	protected void onPostExecute(FriendLimitResponse flr){
		showResult(flr);
	}
	
	protected FriendLimitResponse sendRequest(Void... arg0){
		return NetworkService.addFriend(this.username);
	}
	
	protected void showResult(FriendLimitResponse response){
		// Any exception from dismiss is swallowed so the outcome is still reported.
		if(this.progressDialog!=null){
			try{
				this.progressDialog.dismiss();
			}catch(Exception e){}
		}
		
		String msg=null;
		
		// A null response means no answer arrived. An error with the limit flag gets a dialog
		// instead of a toast, and any other error shows its own text.
		if(response==null)
			msg="Request could not be sent. Please check your internet connection and ensure that the service is running.";
		else if(response.getError()!=null){
			
			if(response.getMaxFriendsReached()){
				// msg stays null so no toast appears alongside the dialog.
				msg=null;
				String promptStr="You have already reached the limit of "+response.getMaxAllowedFriends()+" friends. "
						+"To add additional friends you have to either remove some friends from the list or buy additional slots.\n\n"
						+"Would you like to buy additional slots now?";
						
				AlertDialogUtil.showConfirmationDialog(activity, "Maximum reached", promptStr,  new BuyPermissionDialogListener(this));
				
			}else
				msg=response.getError();
		}else
			msg="Request was sent successfully. Your friend has to authorize your request.";
		
		if(msg!=null)
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
		
		// The list is reloaded only on success, not after a failure or the limit dialog.
		if(response!=null && response.getError()==null)
			activity.loadFriendList(false);
	}
}
