// Stand-in for Google Analytics' timing hit builder under the obfuscated name OverlayState uses
// (com.google.android.gms.analytics.k): b(String) category, a(long) value in ms, a(String)
// variable, a() builds the hit's parameter map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class k {

	private final Map<String, String> params = new HashMap<String, String>();

	public k() {
		params.put("&t", "timing");
	}

	public k b(String category) {
		params.put("&utc", category);
		return this;
	}

	public k a(long value) {
		params.put("&utt", Long.toString(value));
		return this;
	}

	public k a(String variable) {
		params.put("&utv", variable);
		return this;
	}

	public Map<String, String> a() {
		return new HashMap<String, String>(params);
	}
}
