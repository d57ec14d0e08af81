/*
 * Forwards a press of the message dialog's OK button to the acknowledge callback, and does nothing
 * when the callback is null.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class NeutralClickListener implements OnClickListener {
	
	final AcknowledgeCallback callback;
	
	NeutralClickListener(AcknowledgeCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (callback!=null) {callback.onAcknowledged(); }
	}
}
