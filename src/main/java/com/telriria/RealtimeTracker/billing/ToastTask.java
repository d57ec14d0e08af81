/*
 * Shows a toast from a string resource on the thread that runs it, which showToast makes the
 * request handler's thread. longDuration picks LENGTH_LONG, and otherwise LENGTH_SHORT is used.
 */
package com.telriria.RealtimeTracker.billing;

import android.content.Context;
import android.widget.Toast;

class ToastTask implements Runnable {
	final Context context;
	final int messageId;
	final boolean longDuration;
	final BillingManager manager;
	
	ToastTask(BillingManager manager, Context context, int messageId, boolean longDuration) {
		this.manager = manager;
		this.context = context;
		this.messageId = messageId;
		this.longDuration = longDuration;
	}
	
	@Override
	public void run() {
		Toast.makeText(context, messageId, 
				longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
