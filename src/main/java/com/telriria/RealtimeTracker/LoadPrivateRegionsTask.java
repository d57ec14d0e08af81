/*
 * Fetches the private regions from NetworkService in the background. Back on the UI thread, a list
 * is stored in Configuration2 and drawn on the map, and the loading view is swapped for the
 * content. A null result shows a toast and closes the panel.
 */
package com.telriria.RealtimeTracker;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.List;

class LoadPrivateRegionsTask extends AsyncTask{
	final GenericMapActivity activity;
	LoadPrivateRegionsTask(GenericMapActivity activity){
		this.activity = activity;
	}
		
	@Override
	protected void onPostExecute(Object result) {
		this.showResult((List)result);		
	}
	@Override
	protected Object doInBackground(Object... params) {
		return this.loadInBackground((Void[])params);
	}

	protected List loadInBackground(Void... voids){
         List items = null;
	     
	     // Any exception leaves items null, which showResult treats as a failure to reach the
	     // server.
	     try {
			items = NetworkService.getPrivateRegions();
		} catch (Exception e) {
		}
		return items;	
	}
	
	protected void showResult(List items){

        if(items != null){
        	Configuration2.setPrivateRegions(items);

        	View loadingView = activity.findViewById(R.id.privateRegionsLoading);
        	View contentView = activity.findViewById(R.id.privateRegionsContent);
        	// The map and the views are only touched when the panel's loading view exists in the
        	// current layout; the content view is then assumed to be present too.
        	if(loadingView != null){
        		activity.mapManager.setPrivateRegionBounds(Configuration2.getPrivateRegions());

        		loadingView.setVisibility(View.GONE);
        		contentView.setVisibility(View.VISIBLE);					
        	}
        }else{
        	Toast.makeText(activity, "Could not contact server", Toast.LENGTH_SHORT).show();
        	// On failure the panel is closed via hidePrivateRegionsPanel().
        	activity.hidePrivateRegionsPanel();
        }
		
	}	
}
