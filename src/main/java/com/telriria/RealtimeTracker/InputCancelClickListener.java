/*
 * Dialog button handler that passes each click on to an optional TextInputCallback as a submission
 * of null. With no callback, the click does nothing.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Null, unlike an empty string, tells the callback the input was cancelled.
 */
final class InputCancelClickListener implements OnClickListener{

	final TextInputCallback callback;
	
	InputCancelClickListener(TextInputCallback callback){
		this.callback = callback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// Canceled.
		if (callback!=null) {callback.onTextSubmitted(null); }
	}
	
}
