// Stand-in for the setup listener of the Play in-app billing helper (IabHelper), implemented by
// BaseBillingListener / SetupListener.
package com.telriria.RealtimeTracker.billing;

public interface IabSetupFinishedListener {

	void onSetupFinished(IabResult result);
}
