// Stand-in for Google Play services' availability check,
// com.google.android.gms.common.GooglePlayServicesUtil: the GCM stand-in is always there.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/**
	 * Always SUCCESS; the library checks installation.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
