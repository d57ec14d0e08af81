/*
 * On YES, opens the store page for the upgrade app id carried by the DelayedMessageRunnable. It
 * first tries a market link through launchActivity. If that throws, it retries with the Play Store
 * web URL, and a second failure is ignored.
 */
package com.telriria.RealtimeTracker;

import android.content.Intent;
import android.net.Uri;

class MarketLinkListener implements ConfirmationCallback {
    final DelayedMessageRunnable parentRunnable;

    MarketLinkListener(DelayedMessageRunnable parentRunnable) {
        this.parentRunnable = parentRunnable;
    }

    @Override
    public void onAnswer(ConfirmAnswer confirmAnswer) {
        if (confirmAnswer == ConfirmAnswer.YES) {
            try {
                this.parentRunnable.handler.mapActivity.launchActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + this.parentRunnable.upgradeAppId)));
            } catch (Exception e) {
                try {
                    this.parentRunnable.handler.mapActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + this.parentRunnable.upgradeAppId)));
                } catch (Exception e2) {
                }
            }
        }
    }
}
