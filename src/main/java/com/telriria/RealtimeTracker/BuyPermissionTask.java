/*
 * Background step of buying a friend slot. doInBackground asks NetworkService whether the chosen
 * product may be bought, and onPostExecute turns the PurchaseInfo into either an error toast or a
 * billing request. The task reaches the activity and the product through the BuyConfirmCallback
 * chain, and the billing result comes back through BuyPurchaseCallback.
 */
package com.telriria.RealtimeTracker;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.telriria.RealtimeTracker.billing.BillingManager;
import com.telriria.RealtimeTracker.billing.BillingRequest;

class BuyPermissionTask extends AsyncTask
{
  final BuyConfirmCallback parent;

  BuyPermissionTask (BuyConfirmCallback parent)
  {
    this.parent = parent;
  }

  @Override
  protected Object doInBackground (Object aobj[])
  {
    return doRequest ((Void[]) aobj);
  }

  @Override
  protected void onPostExecute (Object obj)
  {
    showResult ((PurchaseInfo) obj);
  }

  protected PurchaseInfo doRequest (Void avoid[])
  {
    // Sends the username, the fixed product type "friend_slot", and the product's amount, duration
    // value and duration unit.
    final PurchaseInfo result = NetworkService.checkPurchase (Configuration2.getUsername (), "friend_slot",
        parent.item.getAmount(), parent.item.getDurationValue(), parent.item.getDurationUnit());
    return result;
  }

  protected void showResult (PurchaseInfo info)
  {
    // The progress indicator is hidden whatever the outcome.
    parent.clickListener.activity.progressView.setVisibility (View.GONE);
    // Null means the server could not be reached; the hint shown depends on whether the tracking
    // service is running.
    if (info == null)
    {
      final String reason = TrackingService.running ? "Please check your internet connection." : "Please start the service.";
      Toast.makeText (parent.clickListener.activity, "Connecting to server failed. " + reason, Toast.LENGTH_LONG).show();
    }
    else if (! info.getBuyRequestedAmountAllowed())
    {
      Toast.makeText (parent.clickListener.activity, "Buying not possible. Please contact Telriria support.", Toast.LENGTH_SHORT).show();
    }
    else
    {
      final BillingRequest req = new BillingRequest ();
      req.context = Configuration2.appContext;
      req.activity = parent.clickListener.activity;
      req.handler = parent.clickListener.activity.handler;
      // This callback reloads the activity's data once the purchase completes.
      req.purchaseCompletedListener = new BuyPurchaseCallback (this);
      
      BillingManager.getInstance ().purchaseFriendSlot (req, parent.clickListener.activity.purchaseRequestCode, info.getPurchaseSku(), info.getServerPayload());
    }
  }
}
