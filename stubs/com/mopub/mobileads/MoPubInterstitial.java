// Stand-in for the MoPub SDK's interstitial, com.mopub.mobileads.MoPubInterstitial: an ad never
// loads, so it is never ready and show() does nothing.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {

	public interface InterstitialAdListener {

		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	public MoPubInterstitial(Activity activity, String adUnitId) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
	}

	public void load() {
	}

	/**
	 * Always false; the library's returns true once an ad loaded.
	 */
	public boolean isReady() {
		return false;
	}

	public void show() {
	}

	public void destroy() {
	}
}
