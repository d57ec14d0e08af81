/*
 * Adapts MoPub to BaseAdHandler. Each initAds builds a new banner sized for the screen and places
 * it in adPanel, or, when there is none, in a private FrameLayout that the banner listener shows
 * instead. The interstitial is created on the first loadInterstitialAd with a unit id chosen by
 * screen size and reloaded on each call; hideAdView destroys and clears both, so the next use
 * starts fresh.
 */
package com.telriria.RealtimeTracker.ads;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

public class MoPubAdProvider extends BaseAdHandler {


    MoPubView banner = null;
    MoPubInterstitial interstitial;

    private MoPubInterstitial.InterstitialAdListener interstitialListener = new MoPubInterstitialListener(this);

    static {
        // Runs once per class load and installs FuzzedLocationProvider only when the slot is still
        // null, so an existing one is kept.
        if (com.mopub.a.aa.a == null) {
            com.mopub.a.aa.a = new FuzzedLocationProvider();
        }
    }

    public MoPubAdProvider(Activity activity, AdPosition adPosition) {
        super(activity, adPosition);
    }

    @Override
    protected void initAds(int orientation, String[] keywords) {
        // Height is 90 dp on large screens and 50 dp otherwise, converted to pixels and truncated;
        // at density 2.0 that is 180 or 100 px.
        int height;
        if (largeScreen) {
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, displayMetrics);
        } else {
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics);
        }
        banner = new MoPubView(activity);
        // Auto-refresh is turned off when isStandalone() is true.
        banner.setAutorefreshEnabled(!isStandalone());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
        lp.gravity = Gravity.CENTER;
        banner.setLayoutParams(lp);

        // Stays null when adPanel exists; MoPubBannerListener then shows the banner itself.
        View layout = null;

        if (this.adPanel != null) {
            this.adPanel.addView(banner);
        } else {
            FrameLayout fl = new FrameLayout(activity);
            // The wrapper sizes the banner to getContainerWidth() by the computed height.
            fl.addView(banner, new ViewGroup.LayoutParams(getContainerWidth(), height));
            layout = fl;
        }
        if (largeScreen) {
            this.banner.setAdUnitId("YOUR_MOPUB_LARGE_BANNER_UNIT_ID");
        } else {
            this.banner.setAdUnitId("YOUR_MOPUB_BANNER_UNIT_ID");
        }
        banner.setBannerAdListener(new MoPubBannerListener(this, banner, layout));
    }


    @Override
    protected boolean isReadyForRequest() {
        // False, as with AppBrain; the Admob provider returns true.
        return false;
    }


    @Override
    protected void onOrientationChanged() {
    }

    @Override
    protected void requestAd() {
        if (banner != null) {
            banner.loadAd();
        }
    }

    @Override
    protected boolean canShowAd() {
        return interstitial != null && interstitial.isReady();
    }

    @Override
    protected void loadInterstitialAd() {
        if (interstitial == null) {
            // The unit id is fixed at first creation; a later largeScreen change takes effect only
            // after hideAdView clears the interstitial.
            String adUnitId = largeScreen ? "YOUR_MOPUB_LARGE_INTERSTITIAL_UNIT_ID" : "YOUR_MOPUB_INTERSTITIAL_UNIT_ID";
            interstitial = new MoPubInterstitial(activity, adUnitId);
            interstitial.setInterstitialAdListener(interstitialListener);
        }
        interstitial.load();
    }

    @Override
    protected void showInterstitialAd() {
        if (canShowAd()) {
            interstitial.show();
        }
    }


    @Override
    protected void hideAdView() {
        if (banner != null) {
            if (this.adPanel != null) {
                this.adPanel.removeView(banner);
            }
            // The banner is detached before destroy and the field cleared, so its listener's view
            // check fails for late events.
            banner.destroy();
            banner = null;
        }
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }
}
