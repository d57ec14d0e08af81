package com.telriria.RealtimeTracker;

import android.view.View;
import android.widget.CheckBox;

import java.util.List;

class PrivateRegionsSaveClickListener implements View.OnClickListener {

	final GenericMapActivity activity;
	final CheckBox checkBox;
	
	PrivateRegionsSaveClickListener(GenericMapActivity activity, CheckBox checkBox){
		this.activity = activity;
		this.checkBox = checkBox;
	}
	
	/**
	 * Applies the checkbox state to every region, then hides the content and saves in the
	 * background; a null list is passed on as is.
	 */
	@Override
	public void onClick(View v) {
		View loadingView = activity.findViewById(R.id.privateRegionsLoading);
		View contentView = activity.findViewById(R.id.privateRegionsContent);

		final List items = activity.mapManager.drainPrivateRegionBounds();
		if(items != null){
			for(Object item : items){
				((GeoBounds)item).setInverse(checkBox.isChecked());
			}
		}
		
		loadingView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
		
		(new SavePrivateRegionTask(this, items, loadingView, contentView)).execute(new Void[0]);
	}
}
