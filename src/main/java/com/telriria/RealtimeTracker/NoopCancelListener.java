/*
 * Cancel listener whose handler does nothing, so cancelling the dialog triggers no further action.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

class NoopCancelListener implements DialogInterface.OnCancelListener {
	final GenericMapActivity activity;
	NoopCancelListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onCancel(DialogInterface dialog) {
	}
}
