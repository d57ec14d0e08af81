/*
 * Handles a finished purchase on its own thread. After a 1 s pause it verifies and applies the
 * purchase with messages shown. It then waits 8 s and reloads the inventory so the inventory
 * reflects any consume. Any Throwable along the way is logged.
 */
package com.telriria.RealtimeTracker.billing;

import com.telriria.RealtimeTracker.AppLogger;

class ConsumePurchaseThread extends Thread {
	final PurchaseFinishedListener parent;
	final WalletPurchase purchase;
	
	ConsumePurchaseThread(PurchaseFinishedListener parent, 
			String tname,
			WalletPurchase purchase) {
		super(tname);
		this.parent = parent;
		this.purchase = purchase;
	}
	
	public void run() {
		try {
			parent.manager.pauseShort();
			parent.manager.handlePurchase(purchase, parent.request, true);
			parent.manager.pauseLong();
			parent.manager.reevaluateInventory(parent.request);  
		} catch (Throwable ex) {
			AppLogger.logError("Exception in onIabPurchaseFinished.doInBackground", ex);
		}
	}
}
