/*
 * Runs setupBilling on its own thread, because setup can wait up to 30 s and queries inventory.
 * forceSetup reruns setup even when an inventory is loaded, and any Throwable is logged.
 */
package com.telriria.RealtimeTracker.billing;

import com.telriria.RealtimeTracker.AppLogger;

final class InitAppPurchaseThread extends Thread {
	final boolean forceSetup;
	final BillingRequest request;
	
	
	InitAppPurchaseThread(String threadName, boolean forceSetup, BillingRequest request) {
		super(threadName);
		this.forceSetup = forceSetup;
		this.request = request;
	}
	
	public void run() {
		try {
			BillingManager.getInstance().setupBilling(forceSetup, request);
		} catch (Throwable ex) {
			AppLogger.logError("Exception in initAppPurchase.doBackground", ex);
		}
	}

}
