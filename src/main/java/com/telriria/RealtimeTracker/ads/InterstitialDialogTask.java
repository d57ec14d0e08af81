package com.telriria.RealtimeTracker.ads;

import android.app.ProgressDialog;
import android.os.SystemClock;

import com.telriria.RealtimeTracker.Configuration2;
import com.telriria.RealtimeTracker.AppLogger;

class InterstitialDialogTask implements Runnable {
	
	final BaseAdHandler handler;
	final ProgressDialog[] dialogs;

	InterstitialDialogTask(BaseAdHandler handler, ProgressDialog[] dialogs) {
		this.handler = handler;
		this.dialogs = dialogs;
	}

	@Override
	public void run() {
		try {

			try {
				// dialogs[0] is null when no progress dialog was shown.
				if (dialogs[0] != null) {
					dialogs[0].cancel();
				}
			} catch (Throwable e) {
				AppLogger.logError("Exception activateInterstatialAd.cancelDialog", e);
			}


			// The activity may have started finishing during the one-second dialog delay, so both
			// checks are repeated.
			if (!handler.activity.isFinishing() && handler.canShowAd()) {
				// Stamps both orientations, so banner refreshes count their gap from this
				// interstitial.
				handler.lastLoadLandscape = handler.lastLoadPortrait = SystemClock
						.elapsedRealtime();
				handler.showInterstitialAd();
				
				// Remember the date of the last interstitial:
				Configuration2.timeLastInterstitialDisplayed = System.currentTimeMillis();
				Configuration2.savePreferences();
			}

		} catch (Throwable e) {
			AppLogger.logError("Exception activateInterstatialAd", e);
		}

		// Prevent further interstitial ads for 5 minutes.
		// Note: When an interstitial wasn't displayed, this will cause a delay.
		handler.extendAllowedTimes(5 * 60 * 1000);
	}
}
