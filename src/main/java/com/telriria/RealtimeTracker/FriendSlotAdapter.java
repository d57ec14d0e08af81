/*
 * List adapter that renders each FriendSlot as a row showing its validity period, an active or
 * inactive marker with a matching background, and its slot count. Rows are inflated from the
 * layout id given to the constructor. Dates are formatted with the owning activity's dateFormat,
 * so that field must be set before rows are drawn.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class FriendSlotAdapter extends ArrayAdapter<FriendSlot>
{
  final BuyFriendPermissionActivity activity;
  int layoutResId = 0;
  LayoutInflater inflater;

  public FriendSlotAdapter (BuyFriendPermissionActivity activity, Context context, int layoutResId, List<FriendSlot> list)
  {
    super (context, layoutResId, list);
    this.activity = activity;
    this.layoutResId = layoutResId;
    inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView (int position, View view, ViewGroup parent)
  {
    // A recycled row is reused as it is; only a null view is inflated, and without a parent.
    if (view == null)
    {
      view = inflater.inflate (layoutResId, null);
    }
    FriendSlot friendslot = getItem (position);
    // For a null item the view is returned untouched, so a recycled row keeps its previous
    // contents.
    if (friendslot != null)
    {
      TextView expireDateView = (TextView) view.findViewById (R.id.tvExpireDate);
      TextView activeMarker = (TextView) view.findViewById (R.id.tvActiveMarker);
      TextView inactiveMarker = (TextView) view.findViewById (R.id.tvInactiveMarker);
      String timeInfo = "";
      // There are four cases, chosen by which ends are set: both give "from - until", only from
      // gives "After from", only until gives "Before until", and neither gives "Unlimited".
      if (friendslot.getFrom () != null && friendslot.getUntil () != null)
      {
        timeInfo = activity.dateFormat.format (friendslot.getFrom ()) + " - " + activity.dateFormat.format (friendslot.getUntil ());
      }
      else if (friendslot.getFrom () != null && friendslot.getUntil () == null)
      {
        timeInfo = "After " + activity.dateFormat.format (friendslot.getFrom ());
      }
      else if (friendslot.getFrom () == null && friendslot.getUntil () != null)
      {
        timeInfo = "Before " + activity.dateFormat.format (friendslot.getUntil ());
      }
      else
      {
        timeInfo = timeInfo + "Unlimited";
      }
      expireDateView.setText (timeInfo);
      // Both markers and the background are set in each branch, so a recycled row never keeps the
      // other state's look.
      if (friendslot.isActive ())
      {
        activeMarker.setVisibility ( View.VISIBLE);
        inactiveMarker.setVisibility ( View.GONE);
        view.setBackgroundResource (R.drawable.listitemselectedbackgroundlight);
      }
      else
      {
        activeMarker.setVisibility ( View.GONE);
        inactiveMarker.setVisibility ( View.VISIBLE);
        view.setBackgroundResource (R.drawable.listitemdefaultbackground);
      }
      TextView amountSlotsView = (TextView) view.findViewById (R.id.tvAmountSlots);
      // e.g. a slot whose getMaxFriends is 3 shows "3 slots".
      amountSlotsView.setText (Integer.toString (friendslot.getMaxFriends ()) + " slots");
    }
    return view;
  }
}
