/*
 * Shows the outcome of a registration over AccountActivity. On success it runs the optional
 * onSuccess callback, then shows the message as a long toast; on failure it shows the message in a
 * cancellable dialog with an OK button. Any exception is logged rather than thrown.
 */
package com.telriria.RealtimeTracker;

import android.app.AlertDialog;
import android.widget.Toast;

class RegisterResultRunnable implements Runnable {
	final AccountActivity activity;
	final boolean success;
	final Runnable onSuccess;
	final String message;
	
	
	RegisterResultRunnable(AccountActivity activity, boolean success, Runnable onSuccess,String message) {
		this.activity =activity;
		this.success=success;
		this.onSuccess = onSuccess;
		this.message = message;
	}

	public void run() {
		try {
			
			if (success){
				if (onSuccess!=null){
					// onSuccess runs before the toast, so if it throws, the toast is skipped and
					// the error is logged.
					onSuccess.run(); 
				}
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}else{
				new AlertDialog.Builder(activity).setNeutralButton("OK", null).setCancelable(true).setMessage(message).show();
			}
		}catch (Exception ex){
			AppLogger.logError("Exception AccountActivity.registerInternal():", ex);
		}
		
	}

}
