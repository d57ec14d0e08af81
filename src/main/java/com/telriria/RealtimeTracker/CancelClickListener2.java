package com.telriria.RealtimeTracker;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Null, unlike an empty string, tells the callback the input was cancelled.
 */
final class CancelClickListener2 implements OnClickListener{

	final TextCallback2 callback;
	
	CancelClickListener2(TextCallback2 callback){
		this.callback = callback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// Canceled.
		if (callback!=null) {callback.onTextSubmitted(null); }
	}
	
}
