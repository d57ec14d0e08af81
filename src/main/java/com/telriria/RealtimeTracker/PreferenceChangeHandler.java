package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;

/**
 * Runs on the UI thread after a setting changed: refreshes the summaries that show it. A change of
 * the settings from the server (Configuration2.fromJson) while the screen is open closes it with
 * reason "remoteconfigchange", so the stale values shown are not saved over the new ones.
 */
class PreferenceChangeHandler implements Runnable {
	final PreferencesFromXml activity;
	final String key;
	final SharedPreferences sharedPreferences;

	PreferenceChangeHandler(PreferencesFromXml activity, String key, SharedPreferences sharedPreferences) {
		this.activity = activity;
		this.key = key;
		this.sharedPreferences = sharedPreferences;
	}

	@Override
	public void run() {
		if (Configuration2.lastRemoteChangeMs != activity.remoteChangeMsAtOpen) {
			Intent result = new Intent();
			result.putExtra("reason", "remoteconfigchange");
			activity.setResult(Activity.RESULT_OK, result);
			activity.finish();
			return;
		}
		if (key == null) {
			return;
		}

		activity.updateSummary(activity.findPreference(key));
		// The screen holding the preference shows a summary of its children (gpsInterval_preferencescreen).
		CharSequence screenKey = activity.screenKeys.get(key);
		if (screenKey != null) {
			activity.updateSummary(activity.findPreference(screenKey));
		}

		if (key.equals("username") || key.equals("password")) {
			activity.updateSummary(activity.findPreference("account_credentials_preference"));
		}
		else if (key.equals("minGPSDistanceMeters")) {
			Preference sameLocMonitorTh = activity.findPreference("sameLocationCounterMoveMonitorThreshold");
			if (sameLocMonitorTh != null)
				sameLocMonitorTh.setEnabled(sharedPreferences.getInt("minGPSDistanceMeters", -1) > 0);
		}
		else if (key.equals("unitId")) {
			// The distance preference shows its title, dialog title and summary in the chosen unit.
			Configuration2.unit = DistanceUnit.fromCode(sharedPreferences.getInt("unitId", -1), Configuration2.unit);
			Preference distance = activity.findPreference("minGPSDistanceMeters");
			if (distance != null) {
				distance.setTitle(distance.getTitle());
				activity.updateSummary(distance);
			}
		}
	}
}
