/*
 * When a dialog is cancelled by the back key, an outside touch or cancel(), saves the current
 * display options through Configuration2.saveDisplayOptions.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	final GenericMapActivity activity;
	DialogCancelListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onCancel(DialogInterface dialog) {
		Configuration2.saveDisplayOptions();
	}
}
