/*
 * Forwards one banner's Admob events to its AdmobAdProvider only while that banner is still
 * owner.bannerView, so a banner swapped out by an orientation change or cleared by hideAdView
 * stays silent. A load hands the view itself to onAdViewReceived; failure, close, leave and open
 * map to the banner notify methods.
 */
package com.telriria.RealtimeTracker.ads;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class AdmobViewListener extends AdListener {
    final AdmobAdProvider owner;
    final View view;

    AdmobViewListener(AdmobAdProvider owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAdLoaded() {
        if (view == owner.bannerView) {
            owner.onAdViewReceived(view);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (view == owner.bannerView) {
            owner.notifyBannerFailed();
        }
    }

    @Override
    public void onAdClosed() {
        if (view == owner.bannerView) {
            owner.notifyBannerDismiss();
        }
    }


    @Override
    public void onAdLeftApplication() {
        if (view == owner.bannerView) {
            owner.notifyBannerLeave();
        }
    }


    @Override
    public void onAdOpened() {
        if (view == owner.bannerView) {
            owner.notifyBannerPresent();
        }
    }

}
