/*
 * Called after a purchase is consumed, with a flag telling whether it verified as valid.
 */
package com.telriria.RealtimeTracker.billing;

public interface ConsumeFinishedListener {

	void onConsumeFinished(WalletPurchase purchase, boolean resultSuccess);
}
