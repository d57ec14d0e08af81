/*
 * Loads the friend slot schedule from the server off the UI thread, then fills the activity's slot
 * and product adapters with it. On a null result it offers a retry dialog whose RetryClickCallback
 * calls the activity's loadData again.
 */
package com.telriria.RealtimeTracker;

import android.os.AsyncTask;
import android.view.View;

import java.util.Iterator;

class LoadFriendSlotsTask extends AsyncTask<Void, Void, FriendSlotSchedule>
{
  final BuyFriendPermissionActivity activity;

  LoadFriendSlotsTask (BuyFriendPermissionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  protected FriendSlotSchedule doInBackground (Void params[])
  {
    return loadSlots (params);
  }

  @Override
  protected void onPostExecute (FriendSlotSchedule friendslotschedule)
  {
    showSlots (friendslotschedule);
  }

  protected FriendSlotSchedule loadSlots (Void params[])
  {
    return NetworkService.getFriendSlotInfo ();
  }

  protected void showSlots (FriendSlotSchedule slotSchedule)
  {
    // Each adapter is cleared before adding, so a repeated load replaces the rows instead of
    // appending to them.
    if (slotSchedule != null)
    {
      activity.setContentVisible (true);

      activity.slotAdapter.clear ();
      Iterator<FriendSlot> slots = slotSchedule.getSlots().iterator();
      while (slots.hasNext ())
      {
        FriendSlot friendslot = slots.next();
        activity.slotAdapter.add (friendslot);
      }
      activity.slotAdapter.notifyDataSetChanged ();
      // e.g. getMaxFriendsNow of 4 gives "Friend slot schedule (active slots: 4)".
      activity.scheduleTitleView.setText ("Friend slot schedule (active slots: " + slotSchedule.getMaxFriendsNow () + ")");

      activity.productAdapter.clear ();
      Iterator<SlotProduct> products = slotSchedule.getProducts ().iterator ();
      while (products.hasNext ())
      {
        SlotProduct slotproduct = products.next ();
        activity.productAdapter.add (slotproduct);
      }
      activity.productAdapter.notifyDataSetChanged ();
    }
    // Hidden on both success and failure, before any retry dialog appears.
    activity.progressView.setVisibility ( View.GONE);
    if (slotSchedule == null)
    {
      // When the service is stopped, that reason is given instead of the connection hint.
      String reason = !TrackingService.running ? "Please start the service." : "Please check your internet connection.";
      String message = "Connecting to server failed. " + reason + "\n\nWould like to try again?";
      AlertDialogUtil.showConfirmationDialog (activity, "Connection error", message, new RetryClickCallback (this));
    }
  }
}
