/*
 * Closes the account screen on click and returns RESULT_CANCELED with an empty intent to the
 * caller. Any exception from setResult or finish is logged, not rethrown.
 */
package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class AccountCancelListener implements android.view.View.OnClickListener {
	final AccountActivity activity;
	AccountCancelListener(AccountActivity activity){
		this.activity = activity;
	}
	public void onClick(View view) {
		try{
			Intent intent = new Intent();
			activity.setResult(Activity.RESULT_CANCELED, intent);
			activity.finish();
		}catch (Exception ex) {
			AppLogger.logError("Exception AccountActivity.cancel", ex);
		}
	}
}
