/*
 * Calls that an ad handler answers, so the map screen and the mediation adapter can drive ads
 * without depending on the network behind them. The lifecycle calls mirror the screen's own, the
 * bubble calls report the info bubble, and the rest control the banner and interstitial directly.
 */
package com.telriria.RealtimeTracker.ads;

import android.content.res.Configuration;

/**
 * What the map screen and the mediation adapter call on an ad handler: activity and bubble
 * lifecycle events, and direct banner and interstitial control. BaseAdHandler implements it.
 */
public interface AdController {

	void onStart();

	void onResume();

	void onPause();

	void onDestroy();

	/** True when an interstitial is shown for leaving; the activity then finishes afterwards. */
	boolean onLeavingApplication();

	void onSubViewOpened();

	void onBubbleOpenedFirstTime();

	void onBubbleOpened();

	void onBubbleChanged();

	void onBubbleClosed();

	void onConfigurationChanged(Configuration newConfig);

	/** Hides the ads only when the ad provider is None. */
	void removeAds();

	void refreshAd();

	void prepareInterstitial();

	void showInterstitialIfReady();

	void hideAds();
}
