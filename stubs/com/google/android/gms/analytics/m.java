// Stand-in for Google Analytics' tracker under the obfuscated name the app uses
// (com.google.android.gms.analytics.m): c(boolean) and a(boolean) are enable switches, b(boolean)
// anonymises the IP, a(double) sets the sample rate, a(Map) sends a hit. It sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class m {

	m() {
	}

	public void c(boolean enabled) {
	}

	public void a(boolean enabled) {
	}

	public void b(boolean anonymizeIp) {
	}

	public void a(double sampleRate) {
	}

	public void a(Map<String, String> hit) {
	}
}
