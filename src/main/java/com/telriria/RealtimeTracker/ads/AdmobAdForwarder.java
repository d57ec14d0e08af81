/*
 * Relays the interstitial's Admob events to the matching notify methods on its owning
 * AdmobAdProvider, with no check on which ad sent them.
 */
package com.telriria.RealtimeTracker.ads;

import com.google.android.gms.ads.AdListener;

class AdmobAdForwarder extends AdListener {
    final AdmobAdProvider owner;

    AdmobAdForwarder(AdmobAdProvider owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded() {
        owner.notifyReceivedAd();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The error code is dropped; the owner only learns that loading failed.
        owner.notifyFailedToReceive();
    }


    @Override
    public void onAdClosed() {
        owner.notifyDismissScreen();
    }


    @Override
    public void onAdLeftApplication() {
        owner.notifyLeaveApplication();
    }


    @Override
    public void onAdOpened() {
        owner.notifyPresentScreen();
    }


}
