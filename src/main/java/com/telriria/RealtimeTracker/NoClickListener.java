/*
 * Reports NO to the confirmation callback when the negative button is pressed; a null callback
 * makes the press do nothing.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class NoClickListener implements OnClickListener{
	
	final ConfirmationCallback callback;
	
	NoClickListener(ConfirmationCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (callback!=null) {callback.onAnswer(ConfirmAnswer.NO); }
	}
	
}
