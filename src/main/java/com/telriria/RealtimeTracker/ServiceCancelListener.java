/*
 * Dialog button handler that only shows a short toast saying the service start was canceled,
 * whichever button index it gets.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;
import android.widget.Toast;

class ServiceCancelListener implements DialogInterface.OnClickListener {
	final GenericMapActivity activity;
	ServiceCancelListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		Toast.makeText(activity,
				"Service start canceled.", Toast.LENGTH_SHORT)
				.show();
	}
}
