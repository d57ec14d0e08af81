/*
 * Turns the five MoPub interstitial callbacks into owner notifications: load and failure to
 * received and failed-to-receive, shown and dismissed to present and dismiss screen, and a click
 * to leave application. The MoPubInterstitial and error arguments are not passed on.
 */
package com.telriria.RealtimeTracker.ads;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

class MoPubInterstitialListener implements MoPubInterstitial.InterstitialAdListener {
    final MoPubAdProvider owner;

    MoPubInterstitialListener(MoPubAdProvider owner) {
        this.owner = owner;
    }


    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        owner.notifyLeaveApplication();

    }


    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        owner.notifyDismissScreen();
    }


    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        owner.notifyFailedToReceive();

    }


    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        owner.notifyReceivedAd();

    }


    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        owner.notifyPresentScreen();

    }

}
