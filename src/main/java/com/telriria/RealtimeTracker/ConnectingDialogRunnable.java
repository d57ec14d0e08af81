/*
 * Shows a "Connecting to server..." progress dialog over the listener's activity, then starts a
 * LicenseFetchTask that receives both this runnable and the dialog.
 */
package com.telriria.RealtimeTracker;

import android.app.ProgressDialog;

class ConnectingDialogRunnable implements Runnable {
	final ConnectConfirmListener listener; 
	 
	
	ConnectingDialogRunnable(ConnectConfirmListener listener) {
		this.listener = listener;
	}

	public void run() {
		ProgressDialog dialog = ProgressDialog.show(listener.activity, "", 
                "Connecting to server...");
		 new LicenseFetchTask(ConnectingDialogRunnable.this,dialog).execute();
	
		
	} 

}
