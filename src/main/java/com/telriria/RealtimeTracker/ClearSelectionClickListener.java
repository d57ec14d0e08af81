package com.telriria.RealtimeTracker;

import android.view.View;

class ClearSelectionClickListener implements View.OnClickListener {
	final GenericMapActivity activity;
	ClearSelectionClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.mapManager.updateUser(null);

	}
}
