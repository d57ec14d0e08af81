/*
 * Receives the result of a launched purchase flow. If the helper was dropped in the meantime, the
 * result is ignored. A failure shows a toast, and a success hands the purchase to a
 * ConsumePurchaseThread, so verification and the inventory reload run off the calling thread.
 */
package com.telriria.RealtimeTracker.billing;

import com.telriria.RealtimeTracker.AppLogger;
import com.telriria.RealtimeTracker.R;

class PurchaseFinishedListener implements IabPurchaseFinishedListener {
	BillingRequest request;
	final BillingManager manager;
	
	public PurchaseFinishedListener(BillingManager manager, BillingRequest request) {
		this.manager = manager;
		this.request = request;
	}
	
	@Override
	public void onPurchaseFinished(IabResult result, WalletPurchase purchase) {
		if (manager.iabHelper == null) {
			return;
		}
		
		if (result.isFailure()) {
			manager.showToast(request.context, request.handler, R.string.warning_launch_purchase_process_failed, false);
			return;
		}
		try {
			new ConsumePurchaseThread(this, "onIabPurchaseFinished", purchase).start();
		} catch (Throwable ex) {
			AppLogger.logError("Ex onIabPurchaseFinished", ex);
		}
		
		
	}
}
