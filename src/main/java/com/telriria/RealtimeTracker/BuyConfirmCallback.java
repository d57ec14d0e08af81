/*
 * Answer handler for the purchase confirmation dialog. On YES it starts a BuyPermissionTask that
 * checks the purchase with the server; any other answer does nothing.
 */
package com.telriria.RealtimeTracker;

class BuyConfirmCallback implements ConfirmationCallback
{
  final BuyPermissionClickListener clickListener;
  final SlotProduct item;

  BuyConfirmCallback (BuyPermissionClickListener clickListener, SlotProduct item)
  {
    this.clickListener = clickListener;
    this.item = item;
  }

  @Override
  public void onAnswer (ConfirmAnswer answer)
  {
    if (answer == ConfirmAnswer.YES)
    {
      BuyPermissionTask task = new BuyPermissionTask (this);
      task.execute (new Void[0]);
    }
  }
}
