/*
 * Passes MoPub banner events to the owner only while view is still owner.banner. On load it shows
 * layout when initAds built a FrameLayout wrapper and the banner otherwise; failure reports
 * failure, expand and collapse map to present and dismiss, and a click is reported as leaving the
 * application.
 */
package com.telriria.RealtimeTracker.ads;

import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

class MoPubBannerListener implements MoPubView.BannerAdListener {
    final MoPubAdProvider owner;
    final View view;
    final View layout;

    MoPubBannerListener(MoPubAdProvider owner, View view, View layout) {
        this.owner = owner;
        this.view = view;
        this.layout = layout;
    }


    @Override
    public void onBannerLoaded(MoPubView banner) {
        if (view == owner.banner) {
            // layout is null exactly when the banner went straight into adPanel.
            View viewToShow = layout != null ? layout : owner.banner;
            owner.onAdViewReceived(viewToShow);
        }
    }


    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        if (view == owner.banner) {
            owner.notifyBannerFailed();
        }
    }


    @Override
    public void onBannerExpanded(MoPubView banner) {
        if (view == owner.banner) {
            owner.notifyBannerPresent();
        }
    }


    @Override
    public void onBannerCollapsed(MoPubView banner) {
        if (view == owner.banner) {
            owner.notifyBannerDismiss();
        }
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        if (view == owner.banner) {
            owner.notifyBannerLeave();
        }
    }

}
