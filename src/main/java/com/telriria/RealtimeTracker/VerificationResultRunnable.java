/*
 * Closes the owner's dialog and reports an account check: a null message means success, which
 * hands the owner's callback, if any, to runOnUiThread and shows a long toast; any other message
 * opens a cancelable alert with an OK button. Exceptions are logged.
 */
package com.telriria.RealtimeTracker;

import android.app.AlertDialog;
import android.widget.Toast;

/**
 * Displays the verification result in the UI thread
 */
class VerificationResultRunnable implements Runnable {

	final AccountTestThread owner;
	final String message;
	
	VerificationResultRunnable(AccountTestThread owner, String message) {
		this.owner = owner;
		this.message = message;
	}
	
	public void run() {
		try {					
			owner.dialog.dismiss();
			boolean messagePopup = !(this.message == null);
			String note = this.message;
			if (note == null)  note ="Verification successful.";
			if (!messagePopup)  {//success -> use toast
				if (owner.callback != null)
					owner.activity.runOnUiThread(owner.callback);
				Toast.makeText(owner.activity, note, Toast.LENGTH_LONG).show();				
			}
			else {
				new AlertDialog.Builder(owner.activity).setNeutralButton("OK", null).setCancelable(true).setMessage(note).show();
			}
		}catch (Exception exc) {
			AppLogger.logError("Exception in AccountActivity.testAccount inner", exc);		
		}
			
	}
}
