/*
 * Reacts to the end of helper setup by recording whether billing is supported. On failure, or when
 * the helper is gone, it clears setupInProgress. Otherwise it starts InternalInitThread to load
 * the inventory and finish setup.
 */
package com.telriria.RealtimeTracker.billing;

class SetupListener extends BaseBillingListener {
	final BillingManager manager;
	
	SetupListener(BillingManager manager, BillingRequest request) {
		super(request);
		this.manager = manager;
	}
	
	@Override
	public void onSetupFinished(IabResult result) {
		manager.billingSupported = result.isSuccess();
		if (!result.isSuccess()) {
			manager.setupInProgress = false;
		} else {
			if (manager.iabHelper == null) {
				manager.setupInProgress = false;
				return;
			} 
			new InternalInitThread(this, "initAppPurchaseInternal1").start();
			
			
		}
	}
}
