package com.telriria.RealtimeTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Clears the login state when the system date or time changes.
 */
public class DateTimeChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Exceptions are swallowed so the broadcast never fails.
			NetworkService.resetLoginState();
		} catch (Exception ex) {}
	}
}
