// Stand-in for the AppBrain SDK's entry point (AppBrain), under the obfuscated name the app uses
// (com.appbrain.h_2): a(Context) initialises it, a() gives the ad service.
package com.appbrain;

import android.content.Context;

public final class h_2 {

	private static final AdService service = new AdService();

	private h_2() {
	}

	public static void a(Context context) {
	}

	public static AdService a() {
		return service;
	}
}
