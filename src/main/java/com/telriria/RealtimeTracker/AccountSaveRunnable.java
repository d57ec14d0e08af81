/*
 * Saves the account form: the username from the activity's field is trimmed and lower-cased, then
 * it and the password go into Configuration2 and into the activity's preferences, and the activity
 * finishes with RESULT_OK. If any step throws, the exception is logged and the activity stays
 * open, so later steps may not have run.
 */
package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Locale;

class AccountSaveRunnable implements Runnable
{
	final AccountActivity activity;
	
	AccountSaveRunnable(AccountActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		try
		{
			String username = activity.usernameField.getText().toString();
			
			if(username!=null)
			{
				// Locale.US keeps the lower-casing the same on every device locale, so "Ivan " is
				// stored as "ivan".
				username = username.trim().toLowerCase(Locale.US);
			}
			
			// store credentials in configuration object
			Configuration2.setCredentials(username, activity.passwordField.getText().toString());
			
			// store username/password in preferences
			SharedPreferences.Editor e = activity.preferences.edit();
			e.putString("username", username);
			e.putString("password", activity.passwordField.getText().toString());
			// commit writes the preferences synchronously, so they are on disk before the activity
			// finishes below.
			e.commit();
			
			Intent result = new Intent();		
			activity.setResult(Activity.RESULT_OK, result);
			activity.finish();
		}
		catch(Exception ex)
		{
			AppLogger.logError("Exception AccountActivity.save", ex);
		}
	}
}
