package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;

/**
 * Closes the settings and asks the map (request 1) to open the private regions panel.
 */
class PrivateRegionsPreferenceClickListener implements Preference.OnPreferenceClickListener {
	final PreferencesFromXml activity;

	PrivateRegionsPreferenceClickListener(PreferencesFromXml activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent result = new Intent();
		result.putExtra("cmd", "setprivateregions");
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
		return true;
	}
}
