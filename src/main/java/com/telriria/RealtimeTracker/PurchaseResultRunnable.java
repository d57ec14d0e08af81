/*
 * Runnable run on the UI thread after a purchase; it reloads the buying activity's data through
 * the task chain.
 */
package com.telriria.RealtimeTracker;

class PurchaseResultRunnable implements Runnable
{
  final BuyPurchaseCallback owner;

  PurchaseResultRunnable (BuyPurchaseCallback buypurchasecallback)
  {
    owner = buypurchasecallback;
  }

  @Override
  public void run ()
  {
    owner.task.parent.clickListener.activity.loadData ();
  }
}
