/*
 * Receives purchase completion and posts a UiRefreshRunnable to the activity reached through the
 * task's holder, so the map tab is refreshed on the UI thread.
 */
package com.telriria.RealtimeTracker;

import com.telriria.RealtimeTracker.billing.PurchaseCompletedListener;
import com.telriria.RealtimeTracker.billing.PurchaseVerification;
import com.telriria.RealtimeTracker.billing.WalletPurchase;

/**
 * Listener for purchase completion events.
 */
class PurchaseListener implements PurchaseCompletedListener {
    final LicenseFetchTask task;
    
    PurchaseListener(LicenseFetchTask task) {
        this.task = task;
    }
    
    @Override
    public void onPurchaseCompleted(WalletPurchase newPurchase, PurchaseVerification verification) {
        // The purchase and verification arguments are not read here.
        task.activityHolder.listener.activity.runOnUiThread(new UiRefreshRunnable(this));
    }
}
