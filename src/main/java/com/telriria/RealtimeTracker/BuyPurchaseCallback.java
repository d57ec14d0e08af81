/*
 * Billing callback for a completed friend slot purchase. It posts a PurchaseResultRunnable to the
 * buying activity's UI thread to reload its data, and does not examine the wallet purchase or
 * verification arguments.
 */
package com.telriria.RealtimeTracker;

import com.telriria.RealtimeTracker.billing.PurchaseCompletedListener;
import com.telriria.RealtimeTracker.billing.PurchaseVerification;
import com.telriria.RealtimeTracker.billing.WalletPurchase;

class BuyPurchaseCallback implements PurchaseCompletedListener
{
  final BuyPermissionTask task;

  BuyPurchaseCallback (BuyPermissionTask task)
  {
    this.task = task;
  }

  @Override
  public void onPurchaseCompleted (WalletPurchase wallet, PurchaseVerification verification)
  {
    task.parent.clickListener.activity.runOnUiThread (new PurchaseResultRunnable (this));
  }
}
