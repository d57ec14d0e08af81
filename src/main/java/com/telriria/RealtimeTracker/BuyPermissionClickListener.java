package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Click handler for the buy button. It reads the selected SlotProduct from the activity's spinner
 * and asks for confirmation, passing a BuyConfirmCallback that keeps both this listener and the
 * chosen product.
 */
class BuyPermissionClickListener implements View.OnClickListener
{
  final BuyFriendPermissionActivity activity;

  BuyPermissionClickListener (BuyFriendPermissionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick (View view)
  {
    final SlotProduct item = (SlotProduct) activity.productSpinner.getSelectedItem ();
    // The product's toString supplies its text in the message.
    final String message = "Would you like to buy " + item + "?\n\nNote: The exact price is calculated in the next step.";
    AlertDialogUtil.showConfirmationDialog (activity, "Please confirm", message, new BuyConfirmCallback (this, item));
  }
}
