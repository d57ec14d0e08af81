/*
 * Runs activity.register off the UI thread, then posts DismissDialogRunnable to the UI thread. If
 * register throws, the exception is logged and that post is skipped.
 */
package com.telriria.RealtimeTracker;

import android.app.ProgressDialog;

class RegisterThread extends Thread {
	final AccountActivity activity;
	final Runnable runnable;
	final ProgressDialog dialog;
	RegisterThread(AccountActivity activity, Runnable runnable, ProgressDialog dialog){
		this.activity = activity;
		this.runnable = runnable;
		this.dialog = dialog;
	}
	public void run(){
		try{
			activity.register(runnable);
			activity.runOnUiThread(new DismissDialogRunnable(this));
		}catch(Exception ex){
			AppLogger.logError("Exception register inner:", ex);
		}
	}
}
