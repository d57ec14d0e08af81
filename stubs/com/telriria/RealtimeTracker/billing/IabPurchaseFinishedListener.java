// Stand-in for the purchase-flow listener of the Play in-app billing helper (IabHelper), implemented
// by PurchaseFinishedListener. purchase is null when the flow failed.
package com.telriria.RealtimeTracker.billing;

public interface IabPurchaseFinishedListener {

	void onPurchaseFinished(IabResult result, WalletPurchase purchase);
}
