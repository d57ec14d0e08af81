/*
 * Holds the billing request that setup listeners built on this class read when setup finishes.
 */
package com.telriria.RealtimeTracker.billing;

public abstract class BaseBillingListener implements IabSetupFinishedListener {
	
	protected BillingRequest request;
	
	public BaseBillingListener(BillingRequest request) {
		this.request = request;
	}
}
