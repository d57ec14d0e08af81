// Stand-in for the legacy AdMob SDK's custom event interstitial listener,
// com.google.ads.mediation.customevent.CustomEventInterstitialListener.
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {

	void onReceivedAd();

	void onFailedToReceiveAd();

	void onPresentScreen();

	void onDismissScreen();

	void onLeaveApplication();
}
