// Stand-in for the AdMob (Google Mobile Ads) ad listener, com.google.android.gms.ads.AdListener.
// The stand-in ads never load, so none of these is ever called by them.
package com.google.android.gms.ads;

public abstract class AdListener {

	public AdListener() {
	}

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}
}
