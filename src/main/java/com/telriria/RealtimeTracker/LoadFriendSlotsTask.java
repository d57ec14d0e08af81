package com.telriria.RealtimeTracker;

import android.os.AsyncTask;
import android.view.View;

import java.util.Iterator;

/**
 * Loads the friend slot schedule in the background and fills the slot and product adapters on the
 * UI thread.
 */
class LoadFriendSlotsTask extends AsyncTask<Void, Void, FriendSlotSchedule>
{
  final BuyFriendPermissionActivity activity;

  LoadFriendSlotsTask (BuyFriendPermissionActivity buyfriendpermissionactivity)
  {
    activity = buyfriendpermissionactivity;
  }

  @Override
  protected FriendSlotSchedule doInBackground (Void avoid[])
  {
    return loadSlots (avoid);
  }

  @Override
  protected void onPostExecute (FriendSlotSchedule friendslotschedule)
  {
    showSlots (friendslotschedule);
  }

  protected FriendSlotSchedule loadSlots (Void avoid[])
  {
    // Null signals a failed request.
    final FriendSlotSchedule result = NetworkService.getFriendSlotInfo ();
    return result;
  }

  protected void showSlots (FriendSlotSchedule slotSchedule)
  {
    if (slotSchedule != null)
    {
      activity.setContentVisible (true);

      // Clears before refilling, so repeated loads do not duplicate entries.
      activity.slotAdapter.clear ();
      Iterator<FriendSlot> i1 = slotSchedule.getSlots().iterator();
      // Adds the slots in iterator order until the iterator is exhausted.
      do
      {
        if (!i1.hasNext ())
        {
          break;
        }
        FriendSlot friendslot = i1.next();
        activity.slotAdapter.add (friendslot);
      } while (true);
      activity.slotAdapter.notifyDataSetChanged ();
      // Example title: "Friend slot schedule (active slots: 3)".
      activity.scheduleTitleView.setText ((new StringBuilder ()).append ("Friend slot schedule").append (" (active slots: ").append(slotSchedule.getMaxFriendsNow ()).append(")").toString ());

      activity.productAdapter.clear ();
      Iterator<SlotProduct> i2 = slotSchedule.getProducts ().iterator ();
      do
      {
        if (!i2.hasNext ())
        {
          break;
        }
        SlotProduct slotproduct = i2.next ();
        activity.productAdapter.add (slotproduct);
      }
      while (true);
      activity.productAdapter.notifyDataSetChanged ();
    }
    // Progress is hidden on both success and failure.
    activity.progressView.setVisibility ( View.GONE);
    if (slotSchedule == null)
    {
      // On failure the user is offered a retry, which calls loadData again.
      String reason = !TrackingService.running ? "Please start the service." : "Please check your internet connection.";
      String message = (new StringBuilder ()).append ("Connecting to server failed. ").append (reason).append ("\n\nWould like to try again?").toString ();
      AlertDialogUtil.showConfirmationDialog (activity, "Connection error", message, new RetryClickCallback (this));
    }
  }
}
