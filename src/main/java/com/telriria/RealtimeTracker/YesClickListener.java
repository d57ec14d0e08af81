/*
 * Reports YES to the confirmation callback when the positive button is pressed; with a null
 * callback the press does nothing.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class YesClickListener implements OnClickListener {
	
	final ConfirmationCallback callback;
	
	YesClickListener(ConfirmationCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (callback!=null) {callback.onAnswer(ConfirmAnswer.YES); }
	}
}
