/*
 * Uploads the edited private regions in the background and reports the outcome on the UI thread.
 * NetworkService.setPrivateRegions gives null on success or an error text, and an exception
 * becomes the network error text.
 */
package com.telriria.RealtimeTracker;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.List;

class SavePrivateRegionTask extends AsyncTask{
	final PrivateRegionsSaveClickListener owner;
	final List items;
	final View loadingView;
	final View contentView;

	SavePrivateRegionTask(PrivateRegionsSaveClickListener owner, List items, View loadingView, View contentView){
		this.owner = owner;
		this.items = items;
		this.loadingView = loadingView;
		this.contentView = contentView;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		this.showResult((String)result);
	}
	
	@Override
	protected Object doInBackground(Object... params) {

		return this.saveInBackground((Void[])params);
	}
	
	protected String saveInBackground(Void... voids){
		String result = null;
		
		try {
			result = NetworkService.setPrivateRegions(items);
		} catch (Exception e) {
			result = StatusMessage.NetworkError.text;
		}
		return result;
	}
	
	protected void showResult(String result){

		// The loading spinner is hidden whatever the outcome.
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);

		// On success the list is stored locally and the panel closes. On failure the map bounds
		// are redrawn from the unsaved list and the error text is shown, while the panel stays
		// open.
		if(result == null){
			Configuration2.setPrivateRegions(items);
			
			owner.activity.hidePrivateRegionsPanel();

			Toast.makeText(owner.activity, "Private region successfully saved.", Toast.LENGTH_SHORT).show();
		}else{
			owner.activity.mapManager.setPrivateRegionBounds(items);

			Toast.makeText(owner.activity, result, Toast.LENGTH_SHORT).show();
		}				
	}	
}
