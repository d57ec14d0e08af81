// Stand-in for the legacy AdMob SDK's custom event banner listener,
// com.google.ads.mediation.customevent.CustomEventBannerListener.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

	void onReceivedAd(View view);

	void onFailedToReceiveAd();

	void onPresentScreen();

	void onDismissScreen();

	void onLeaveApplication();
}
