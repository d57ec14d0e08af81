/*
 * Runnable that shows a toast with the given message and duration over MainActivity, and logs any
 * exception from building or showing it instead of throwing.
 */
package com.telriria.RealtimeTracker;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
	final MainActivity activity; 
	final String message;
	final int duration;
	
	ToastRunnable(MainActivity activity, String message,int duration) {
		this.activity = activity;
		this.message=message;
		this.duration=duration;
	}
	
	public void run() {
		
		try {
			Toast.makeText(activity, message, duration).show();		
		}
		catch (Exception ex){
			AppLogger.logError("Error2 tryToastMessage", ex);
		}
	}

}
