/*
 * Drives Admob banners and one interstitial for BaseAdHandler. initAds picks or lazily creates a
 * banner for the current orientation, keeps it in bannerView and attaches it to adPanel;
 * portraitBanner and landscapeBanner are kept so later initAds calls reuse them. The interstitial
 * is created on the first loadInterstitialAd and reloaded on each later call, and every request
 * comes from buildAdRequest. hideAdView drops the interstitial and destroys both banners, and can
 * also tear down their inner WebViews after a delay.
 */
package com.telriria.RealtimeTracker.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telriria.RealtimeTracker.ActivityFlags;
import com.telriria.RealtimeTracker.Configuration2;
import com.telriria.RealtimeTracker.AppLogger;
import com.telriria.RealtimeTracker.TrackingService;

import java.util.ArrayList;
import java.util.List;

public class AdmobAdProvider extends BaseAdHandler {

    /**
     * Package-private so AdmobViewListener can compare against it and ignore events from a banner
     * that is no longer current.
     */
    AdView bannerView;
    private AdView portraitBanner;
    private AdView landscapeBanner;

    private InterstitialAd interstitial;

    public AdmobAdProvider(Activity activity, AdPosition adPosition) {
        super(activity, adPosition);
    }

    @Override
    protected void onOrientationChanged() {
        // Only the active banner is paused and detached; the cached portrait or landscape instance
        // survives so initAds can attach it again.
        if (bannerView != null) {
            bannerView.pause();
            if (adPanel != null) {
                adPanel.removeView(bannerView);
            }
            bannerView = null;
        }
    }

    @Override
    protected void onResumeAds() {
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    @Override
    protected void onPauseAds() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    @Override
    protected void requestAd() {
        // Does nothing when no banner is active, for example right after an orientation change and
        // before initAds.
        if (bannerView != null) {
            bannerView.loadAd(buildAdRequest());
        }
    }

    @Override
    protected boolean canShowAd() {
        return interstitial != null && interstitial.isLoaded();
    }

    @Override
    protected void loadInterstitialAd() {
        try {
            // The interstitial and its forwarder are set up once; later calls only request a fresh
            // ad.
            if (interstitial == null) {
                interstitial = new InterstitialAd(activity);
                interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
                interstitial.setAdListener(new AdmobAdForwarder(this));
            }
            interstitial.loadAd(buildAdRequest());
        } catch (Exception ex) {
            // Errors are logged, not rethrown; if construction failed, interstitial stays null and
            // canShowAd keeps returning false.
            AppLogger.logError("prepareInterstitialAd", ex);
        }
    }

    @Override
    protected void showInterstitialAd() {
        // Showing is skipped silently until the interstitial reports a loaded ad.
        if (canShowAd()) {
            interstitial.show();
        }
    }

    private AdRequest buildAdRequest() {
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        Location fuzzedLocation = TrackingService.getFuzzedLocation();
        if (fuzzedLocation != null) {
            adRequestBuilder.setLocation(fuzzedLocation);
        }
        if (Configuration2.adBirthday != null) {
            // adBirthday is passed as the birthday whenever it is set.
            adRequestBuilder.setBirthday(Configuration2.adBirthday);
        }
        if (Configuration2.adGender != null) {
            // FEMALE and MALE map to the Admob constants; OTHER leaves the gender unset on the
            // request.
            switch (Configuration2.adGender) {
                case FEMALE:
                    adRequestBuilder.setGender(AdRequest.GENDER_FEMALE);
                    break;
                case MALE:
                    adRequestBuilder.setGender(AdRequest.GENDER_MALE);
                    break;
                case OTHER:
                    break;
                default:
                    adRequestBuilder.setGender(AdRequest.GENDER_UNKNOWN);
                    break;
            }
        }
        // Each entry of the inherited keywords array is registered as a test device id.
        for (String deviceId : keywords) {
            adRequestBuilder.addTestDevice(deviceId);
        }
        return adRequestBuilder.build();
    }

    @Override
    protected void initAds(int orientation, String[] keywords) {

        // Any orientation other than landscape, including undefined, gets the portrait banner.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (landscapeBanner == null) {
                landscapeBanner = new AdView(activity);
                landscapeBanner.setAdUnitId("YOUR_ADMOB_LANDSCAPE_BANNER_UNIT_ID");
                // Size is fixed when the banner is first built, so a later change to adSmartBanner
                // does not reach a cached banner.
                landscapeBanner.setAdSize(Configuration2.adSmartBanner ? AdSize.SMART_BANNER : AdSize.BANNER);
            }
            bannerView = landscapeBanner;
        } else {
            if (portraitBanner == null) {
                portraitBanner = new AdView(activity);
                portraitBanner.setAdUnitId("YOUR_ADMOB_PORTRAIT_BANNER_UNIT_ID");
                portraitBanner.setAdSize(Configuration2.adSmartBanner ? AdSize.SMART_BANNER : AdSize.BANNER);
            }
            bannerView = portraitBanner;
        }
        if (adPanel != null) {
            adPanel.addView(bannerView);
        }
        // A new listener bound to this banner replaces any earlier one each time initAds runs.
        bannerView.setAdListener(new AdmobViewListener(this, bannerView));
    }

    @Override
    protected void hideAdView() {
        if (interstitial != null) {
            interstitial = null;
        }
        // Teardown order: unhook the listener, detach from the panel, collect WebViews, then
        // destroy the banner.
        if (portraitBanner != null) {
            try {
                portraitBanner.setAdListener(null);
                if (adPanel != null) {
                    adPanel.removeView(portraitBanner);
                }
                List<WebView> webviews = collectWebViews(portraitBanner);
                portraitBanner.destroy();

                // Inner WebViews are only handled when the ADMOB_FORCE_FREE_RESOURCES workaround
                // is listed.
                if (Configuration2.adWorkarounds.contains(ActivityFlags.ADMOB_FORCE_FREE_RESOURCES)) {
                    for (WebView wv : webviews) {
                        destroyWebView(wv);
                    }
                }
            } catch (Exception ex) {
                // A failure is logged and the field is still cleared below, so this banner is not
                // reused.
                AppLogger.logError("Exception Adview Portrait Destroy", ex);
            }
            portraitBanner = null;
        }
        if (landscapeBanner != null) {
            try {
                landscapeBanner.setAdListener(null);
                if (adPanel != null) {
                    adPanel.removeView(landscapeBanner);
                }
                List<WebView> webviews = collectWebViews(landscapeBanner);
                landscapeBanner.destroy();
                if (Configuration2.adWorkarounds.contains(ActivityFlags.ADMOB_FORCE_FREE_RESOURCES)) {
                    for (WebView wv : webviews) {
                        destroyWebView(wv);
                    }
                }
            } catch (Exception ex) {
                AppLogger.logError("Exception Adview Landscape Destroy", ex);
            }
            landscapeBanner = null;
        }
        bannerView = null;
    }

    /**
     * Walks the view tree depth first and returns every WebView found; any Throwable stops the
     * walk and yields what was found so far.
     */
    private List<WebView> collectWebViews(ViewGroup vg) {
        final List<WebView> res = new ArrayList<WebView>();
        try {
            for (int i = 0; i < vg.getChildCount(); i++) {
                View v = vg.getChildAt(i);
                if (v instanceof WebView) {
                    res.add((WebView) v);
                } else if (v instanceof ViewGroup) {
                    res.addAll(collectWebViews((ViewGroup) v));
                }
            }
        } catch (Throwable t) {
            AppLogger.logError("Exception getWebViews", t);
        }
        return res;
    }

    /**
     * Stops loading and detaches the WebView now, then posts a WebViewDestroyer on handler: 10000
     * ms by default, 35000 ms when the extra-delay workaround is also set.
     */
    private void destroyWebView(WebView wv) {
        wv.stopLoading();
        if (wv.getParent() != null) {
            ((ViewGroup) wv.getParent()).removeView(wv);
        }
        int destroyDelay = 10000;
        if (Configuration2.adWorkarounds.contains(ActivityFlags.ADMOB_FORCE_FREE_RESOURCES_EXTRA_DELAY)) {
            destroyDelay = 35000;
        }
        handler.postDelayed(new WebViewDestroyer(this, wv), destroyDelay);
    }

    @Override
    protected boolean isReadyForRequest() {
        // Always true for Admob, unlike the AppBrain and MoPub providers, which return false.
        return true;
    }

}
