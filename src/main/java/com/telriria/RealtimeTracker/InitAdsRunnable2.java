/*
 * Creates and starts the map activity's ad controller from the configured ad network and
 * AdSettings' primary position. If the activity is paused, it only sets initAdsPending and
 * returns. MoPub and AppBrain get their own providers, None gets none, and any other network falls
 * to AdMob.
 */
package com.telriria.RealtimeTracker;

import com.telriria.RealtimeTracker.ads.AdNetwork;
import com.telriria.RealtimeTracker.ads.AdPosition;
import com.telriria.RealtimeTracker.ads.AdSettings;
import com.telriria.RealtimeTracker.ads.AdmobAdProvider;
import com.telriria.RealtimeTracker.ads.AppBrainAdProvider;
import com.telriria.RealtimeTracker.ads.MoPubAdProvider;

class InitAdsRunnable2 implements Runnable {
    final GenericMapActivity mapActivity;

    InitAdsRunnable2(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void run() {
        try {
            if (this.mapActivity.paused) {
                this.mapActivity.initAdsPending = true;
                return;
            }
            AdNetwork provider = Configuration2.getAdProvider();
            AdPosition position = AdSettings.primaryPosition;
            // No ad controller is created when the network or position is null or the position is
            // NONE.
            if (provider != null && position != null && position != AdPosition.NONE) {
                switch (provider) {
                    case Mopub:
                        this.mapActivity.adsController = new MoPubAdProvider(this.mapActivity, position);
                        break;
                    case AppBrain:
                        this.mapActivity.adsController = new AppBrainAdProvider(this.mapActivity, position);
                        break;
                    case None:
                        break;
                    default:
                        this.mapActivity.adsController = new AdmobAdProvider(this.mapActivity, position);
                        break;
                }
                // The None case assigns nothing, so only a non-null controller is started; onStart
                // is called before onResume.
                if (this.mapActivity.adsController != null) {
                    this.mapActivity.adsController.onStart();
                    this.mapActivity.adsController.onResume();
                }
            }
        } catch (Exception e) {
            // Failures in provider construction or start are logged and not retried here.
            AppLogger.logError("Exception in MainActivity.afterOnCreate.initializeAdsRunnable", e);
        }
    }
}
