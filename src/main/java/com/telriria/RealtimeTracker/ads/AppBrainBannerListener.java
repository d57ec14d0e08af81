/*
 * Routes AppBrain banner callbacks to the owner only while view is still owner.bannerView: a(true)
 * shows the view, a(false) reports failure, and a() reports leaving the app.
 */
package com.telriria.RealtimeTracker.ads;

import android.view.View;

class AppBrainBannerListener implements com.appbrain.x {

    final AppBrainAdProvider owner;
    final View view;

    AppBrainBannerListener(AppBrainAdProvider owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void a(boolean adReceived) {
        if (view == owner.bannerView) {
            if (adReceived) {
                owner.onAdViewReceived(view);
            } else {
                owner.notifyBannerFailed();
            }
        }
    }

    @Override
    public void a() {
        if (view == owner.bannerView) {
            owner.notifyBannerLeave();
        }
    }

}
