package com.telriria.RealtimeTracker;

import android.view.View;

class ClearSelectionClickListener implements View.OnClickListener {
	final GenericMapActivity activity;
	ClearSelectionClickListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(View v) {
		// The cast picks the TrackedUser overload of updateUser for the null argument.
		activity.mapManager.updateUser((TrackedUser) null);

	}
}
