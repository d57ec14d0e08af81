/*
 * Posted by showAdView; after its delay, unless the handler was paused meanwhile, makes the banner
 * visible and fades it from transparent to opaque over 700 ms, keeping it opaque afterwards.
 */
package com.telriria.RealtimeTracker.ads;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

import com.telriria.RealtimeTracker.AppLogger;

class FadeInTask implements Runnable {
	
	final BaseAdHandler handler;
	final View view;

	FadeInTask(BaseAdHandler handler, View view) {
		this.handler = handler;
		this.view = view;
	}

	@Override
	public void run() {
		try {
			if (!handler.paused) {
				view.setVisibility(View.VISIBLE);
				AlphaAnimation animation = new AlphaAnimation(0,
						1);
				animation.setDuration(700);
				animation.setFillAfter(true);
				animation.setInterpolator(new AccelerateInterpolator());
				view.startAnimation(animation);
			}
		} catch (Throwable e) {
			AppLogger.logError("setAdViewVisible", e);
		}
	}
}
