/*
 * Applies the visible effects of a verified purchase on the handler's thread. The ad-free product
 * switches the ad provider to none, and a friend-slot product only shows a message. Both effects
 * require an activity, and the dialogs appear only when notifyUser is set. Preferences are saved
 * in every case, and the completion listener, if any, is called last.
 */
package com.telriria.RealtimeTracker.billing;

import com.telriria.RealtimeTracker.AcknowledgeCallback;
import com.telriria.RealtimeTracker.AlertDialogUtil;
import com.telriria.RealtimeTracker.Configuration2;
import com.telriria.RealtimeTracker.AppLogger;
import com.telriria.RealtimeTracker.R;
import com.telriria.RealtimeTracker.ads.AdNetwork;

class PurchaseCompletionTask implements Runnable {
	final BillingManager manager;
	final BillingRequest request;
	final WalletPurchase purchase;
	final boolean notifyUser;
	final PurchaseVerification result;
	
	PurchaseCompletionTask(final BillingManager manager, final BillingRequest request, WalletPurchase purchase, boolean notifyUser, 
			PurchaseVerification result) {
		this.manager = manager;
		this.request = request;
		this.purchase = purchase;
		this.notifyUser = notifyUser;
		this.result = result;
	}
	
	@Override
	public void run() {
		// Without an activity the ad provider is left unchanged, yet preferences are still saved
		// and the listener is still called.
		if (request.activity != null) {
			if (BillingManager.adFreeProductId.equals(purchase.getSku())) {
				Configuration2.setAdProvider(AdNetwork.None);
				
				if (notifyUser) AlertDialogUtil.showMessageDialog(request.activity, request.activity.getString(R.string.title_congratulations), 
						request.activity.getString(R.string.info_purchase_ads_success, "support@vendor.example"), (AcknowledgeCallback) null);
			} else if (purchase.getSku() != null && purchase.getSku().startsWith(manager.friendSlotPrefix)) {
				if (notifyUser) AlertDialogUtil.showMessageDialog(request.activity, request.activity.getString(R.string.title_congratulations), 
						request.activity.getString(R.string.info_purchase_additional_friends_success, "support@vendor.example"), (AcknowledgeCallback) null);
				
			} 
		}
		
		// Persists the privileges stored by handlePurchase and any ad provider change.
		Configuration2.savePreferences();
		
		
		
		if (request.purchaseCompletedListener != null) {
			// Exceptions from the listener are logged, so they never reach the handler's looper.
			try {
				request.purchaseCompletedListener.onPurchaseCompleted(purchase, result);
			} catch (Throwable t) {
				AppLogger.logError("Exception on purchaseCompletedLIstener " + request.purchaseCompletedListener, t);
			}
		}
	}

}
