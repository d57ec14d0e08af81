/*
 * Dialog button handler that only cancels the dialog, so any OnCancelListener set on that dialog
 * also runs.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final GenericMapActivity activity;
	CancelDialogListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
