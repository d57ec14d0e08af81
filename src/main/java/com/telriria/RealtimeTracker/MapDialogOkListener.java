package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

/**
 * Forwards the dialog confirmation to the activity, whichever button was pressed.
 */
class MapDialogOkListener implements DialogInterface.OnClickListener{
	final GenericMapActivity activity;
	MapDialogOkListener(GenericMapActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dia, int which) {
		activity.openLocationSettings();
	}	
}
