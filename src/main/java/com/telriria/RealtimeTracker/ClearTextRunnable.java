/*
 * Clears the activity's status text; because it touches a view, it belongs on the UI thread.
 */
package com.telriria.RealtimeTracker;

class ClearTextRunnable implements Runnable {
	final GenericMapActivity activity;
	ClearTextRunnable(GenericMapActivity activity){
		this.activity = activity;
	}
	public void run() {
		activity.statusInfoView.setText("");
	}
}
