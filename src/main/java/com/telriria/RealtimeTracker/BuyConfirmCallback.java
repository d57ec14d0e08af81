package com.telriria.RealtimeTracker;

class BuyConfirmCallback implements ConfirmationCallback
{
  final BuyPermissionClickListener clickListener;
  final SlotProduct item;

  BuyConfirmCallback (BuyPermissionClickListener buypermissionclicklistener, SlotProduct slotproduct)
  {
    clickListener = buypermissionclicklistener;
    item = slotproduct;
  }

  @Override
  public void onAnswer (ConfirmAnswer answer)
  {
    // Any answer other than YES does nothing. YES starts the server check in the background.
    if (answer == ConfirmAnswer.YES)
    {
      BuyPermissionTask task = new BuyPermissionTask (this);
      task.execute (new Void[0]);
    }
  }
}
