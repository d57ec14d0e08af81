/*
 * Adapts AppBrain to BaseAdHandler: the constructor passes the activity to h_2.a, and each initAds
 * builds a fresh bannerView with its own AppBrainBannerListener and adds it to adPanel.
 * Interstitials have no loading step here, so loadInterstitialAd reports success at once and
 * canShowAd always returns true.
 */
package com.telriria.RealtimeTracker.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.appbrain.h_2;

public class AppBrainAdProvider extends BaseAdHandler {

    com.appbrain.j bannerView = null;


    private com.appbrain.z interstitialListener = new AppBrainInterstitialListener(this);

    public AppBrainAdProvider(Activity activity, AdPosition adPosition) {
        super(activity, adPosition);
        h_2.a(activity);
    }

    @Override
    protected void initAds(int orientation, String[] keywords) {

        bannerView = new com.appbrain.j(activity);
        bannerView.setBannerListener(new AppBrainBannerListener(this, bannerView));
        if (adPanel != null) {
            // Width fills the panel and height wraps the content.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            adPanel.addView(bannerView, params);
        }
    }

    @Override
    protected void hideAdView() {
        if (bannerView != null) {
            if (adPanel != null) {
                adPanel.removeView(bannerView);
            }
            bannerView = null;
        }
    }

    @Override
    protected void onOrientationChanged() {
    }

    @Override
    protected boolean isReadyForRequest() {
        return false;
    }

    @Override
    protected boolean needsProgressDialog() {
        return false;
    }

    @Override
    protected void requestAd() {
        // Nothing happens until initAds has set bannerView.
        if (bannerView != null) {
            bannerView.b();
        }
    }

    @Override
    protected boolean canShowAd() {
        return true;

    }

    @Override
    protected void loadInterstitialAd() {
        notifyReceivedAd();

    }

    @Override
    protected void showInterstitialAd() {
        // With nativeEnabled the call gets no options; only the other branch hands
        // interstitialListener over through b_2.a, so only then do present, dismiss and leave
        // events reach this provider.
        if (AdSettings.nativeEnabled) {
            h_2.a().b(activity);
        } else {
            final com.appbrain.b_2 options = new com.appbrain.b_2();
            options.a(interstitialListener);
            h_2.a().b(activity, options);
        }
    }

}
