/*
 * Called on the request's handler after a verified purchase has been applied and saved.
 */
package com.telriria.RealtimeTracker.billing;

public interface PurchaseCompletedListener {

	void onPurchaseCompleted(WalletPurchase purchase, PurchaseVerification result);
}
