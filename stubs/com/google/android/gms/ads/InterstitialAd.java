// Stand-in for the AdMob (Google Mobile Ads) interstitial, com.google.android.gms.ads.InterstitialAd:
// an ad never loads, so it is never ready and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Always false; the library's becomes true once loaded.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
