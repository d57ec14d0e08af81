// Stand-in for Google Analytics' entry point, com.google.android.gms.analytics.GoogleAnalytics, as
// Configuration2 calls it: it sends nothing and only records the app-wide opt-out flag.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private volatile boolean appOptOut = false;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public void setAppOptOut(boolean optOut) {
		appOptOut = optOut;
	}

	public boolean getAppOptOut() {
		return appOptOut;
	}
}
