/*
 * Retries a purchase that found setup incomplete, 5 s after buyProduct posted it. When that call
 * restarted setup (retryOnInit) and setup is still incomplete, it waits one more 5 s step through
 * DelayedPurchaseTask, 10 s in total. Otherwise it calls buyProduct with secondTry false, which
 * shows the init problem dialog if setup is still incomplete.
 */
package com.telriria.RealtimeTracker.billing;

import com.telriria.RealtimeTracker.R;

class PurchaseRetryTask implements Runnable {
	final BillingManager manager;
	
	final BillingRequest request;
	final String username;
	final String sku;
	final String payload;
	final int requestCode;
	final boolean retryOnInit;
	
	PurchaseRetryTask(BillingManager manager, boolean retryOnInit, BillingRequest request, 
			String username, String productId, String payload, int prCode) {
		this.manager = manager;
		this.retryOnInit = retryOnInit;
		this.request = request;
		this.username = username;
		sku = productId;
		this.payload = payload;
		requestCode = prCode;
	}
	
	@Override
	public void run() {
		
		
		if (!manager.setupComplete && retryOnInit) {
			manager.showToast(request.context, request.handler, R.string.info_waiting_for_billing_initialization, true);
			
					
			request.handler.postDelayed(new DelayedPurchaseTask(this), 5000);
		} else {
			manager.buyProduct(request, username, sku, payload, requestCode, false);
		}
	}
	
	
}
