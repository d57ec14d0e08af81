/*
 * Background task that fetches the friend authorization list from NetworkService off the UI
 * thread. On the UI thread it then updates the FriendsActivity list, closes the progress dialog
 * and loading view, and sets the empty view, the video hint and the error toast. doInBackground
 * and onPostExecute only delegate to loadFriends and showFriends, so a subclass can replace either
 * step on its own.
 */
package com.telriria.RealtimeTracker;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.List;

/**
 * A null list means loading failed.
 */
class LoadFriendAuthorizationsTask extends AsyncTask<Void, Void, List> {
	final FriendsActivity activity;
	final ProgressDialog progressDialog;
	final View view;
	
	LoadFriendAuthorizationsTask(FriendsActivity activity, ProgressDialog progressDialog,View view){
		this.activity=activity;
		this.progressDialog=progressDialog;
		this.view=view;
	}
	
	@Override
	protected List doInBackground(Void... params) {
		return this.loadFriends(params);
	}
	
	@Override
	protected void onPostExecute(List result){
		this.showFriends(result);
	}
	
	protected List loadFriends(Void... params){
		return NetworkService.getFriendAuthorizations();
	}
	
	protected void showFriends(List result){
		// On failure, the previously shown friendInfos are kept.
		if(result!=null){
			this.activity.friends=result;
			this.activity.refreshAdapter();
		}
		
		// A dismiss failure is swallowed, so the rest of the UI update still runs.
		if (this.progressDialog != null) {
			try {
				this.progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
		
		// The loading view is hidden on both success and failure.
		this.view.setVisibility(View.GONE);
		
		// The empty view appears both on failure and when the list has no entries.
		this.activity.emptyView.setVisibility((result==null || result.size()==0)?View.VISIBLE:View.GONE);
		
		boolean requestPending=false;
		
		if(result!=null){
			// An unchecked cast: every element must be a FriendInfo, or the loop throws.
			for(FriendInfo fi:(List<FriendInfo>)result){
				if(fi.ownUserRequestedAuthorization){
					requestPending=true;
					break;
				}
			}	
		}
		
		// The add-first-friend hint is hidden when no video info exists, the load failed, or the
		// user already has an outgoing request pending.
		this.activity.videoPreviewLink.setVisibility(
				Configuration2.getVideoInfo("addfirstfriend")==null ||
				result==null ||
				requestPending
				?View.GONE:View.VISIBLE);
		
		// The toast's second sentence depends on TrackingService.running: it suggests checking the
		// connection if the service runs, and starting the service otherwise.
		if(result==null)
			Toast.makeText(this.activity, "Connecting to server failed. " + (TrackingService.running?"Please check your internet connection.":"Please start the service."), Toast.LENGTH_LONG).show();
		
	}
}
