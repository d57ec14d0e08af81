// Stand-in for Google Analytics' entry point under the obfuscated name AnalyticsHolder uses
// (com.google.android.gms.analytics.f): a(Context) gives the instance, a(String trackingId) a new
// tracker. Nothing is ever sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class f {

	private static f instance;

	private f() {
	}

	public static synchronized f a(Context context) {
		if (instance == null) {
			instance = new f();
		}
		return instance;
	}

	public m a(String trackingId) {
		return new m();
	}
}
