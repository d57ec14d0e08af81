/*
 * Any answer other than YES does nothing. If launchActivity throws for the market: address, the
 * same id is opened as a Play Store web address through startActivity, and a failure there is
 * dropped.
 */
package com.telriria.RealtimeTracker;

import android.content.Intent;
import android.net.Uri;

/**
 * On YES, opens the store page for holder.upgradeAppId through the market: scheme.
 */
class MarketOpener implements com.telriria.RealtimeTracker.ConfirmationCallback {
	final DelayedNotificationRunnable holder;
	MarketOpener(DelayedNotificationRunnable holder){
		this.holder = holder;
	}
	public void onAnswer(ConfirmAnswer answer) {
		if (answer == ConfirmAnswer.YES) {
			try {
				holder.owner.activity.launchActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ holder.upgradeAppId)));
			} catch (Exception e) {
				try {
					holder.owner.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id="
									+ holder.upgradeAppId)));
				} catch (Exception e2) {
				}
			}
		}
		
	}
}
