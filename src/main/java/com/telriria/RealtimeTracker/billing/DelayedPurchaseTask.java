/*
 * Runs 5 s after PurchaseRetryTask posts it and makes the final attempt with secondTry false. An
 * incomplete setup then leads to the init problem dialog.
 */
package com.telriria.RealtimeTracker.billing;

class DelayedPurchaseTask implements Runnable {
	final PurchaseRetryTask task;
	
	DelayedPurchaseTask(PurchaseRetryTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.manager.buyProduct(task.request, task.username, task.sku, task.payload, task.requestCode, false);
	}
}
