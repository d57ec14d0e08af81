package com.telriria.RealtimeTracker;

class InitAdsRunnable implements Runnable {
	final GenericMapActivity activity;
	InitAdsRunnable(GenericMapActivity activity){
		this.activity = activity;
	}
	
	public void run(){
		try{
			// While paused, no provider is created; initAdsPending records the skipped run for onResume.
			if (activity.paused) {
				activity.initAdsPending = true;
				return;
			}
			com.telriria.RealtimeTracker.ads.AdNetwork adNetwork = Configuration2.getAdProvider();
			com.telriria.RealtimeTracker.ads.AdPosition adPosition = com.telriria.RealtimeTracker.ads.AdSettings.primaryPosition;
			// No ads when the network or position is missing or the position is NONE. The None
			// network also leaves adsController unchanged.
			if (adNetwork != null && adPosition != null
					&& adPosition != com.telriria.RealtimeTracker.ads.AdPosition.NONE) {
				switch (adNetwork) {
				case None:
					break;
				case Admob:
					activity.adsController = new com.telriria.RealtimeTracker.ads.AdmobAdProvider(activity,
							adPosition);
					break;
				case AppBrain:
					activity.adsController = new com.telriria.RealtimeTracker.ads.AppBrainAdProvider(activity,
							adPosition);
					break;
				case Mopub:
					activity.adsController = new com.telriria.RealtimeTracker.ads.MoPubAdProvider(activity,
							adPosition);
					break;
				// Any other network value gets the same provider as Admob.
				default:
					activity.adsController = new com.telriria.RealtimeTracker.ads.AdmobAdProvider(activity,
							adPosition);
					break;
				}
				// A new provider is started and resumed at once, because the activity is not
				// paused at this point.
				if (activity.adsController != null) {
					activity.adsController.onStart();
					activity.adsController.onResume();
				}
			}

		} catch (Exception ex) {
			AppLogger.logError(
					"Exception in MainActivity.afterOnCreate.initializeAdsRunnable", ex);
		}
	}
	
}
