/*
 * Renders each friend as a list row with a bold name, which is marked invisible when the friend
 * disabled visibility, an avatar or default marker, a status line, and accept and cancel buttons.
 * The status line shows either a pending request, or the age of the friend's last location plus
 * distance and compass direction from this device, or who can see whom. Button clicks reach the
 * FriendActionListener given to the constructor through AcceptClickListener and
 * CancelClickListener.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class FriendListAdapter extends ArrayAdapter<FriendInfo> {

	/**
	 * Same list that is handed to the ArrayAdapter superclass; getView reads rows from it directly
	 * and casts them, so it must hold FriendInfo objects.
	 */
	private ArrayList items;
	private LayoutInflater inflater;
	private int itemLayoutRes;
    /**
     * Package-visible so the accept and cancel click listeners can forward actions through it.
     */
    FriendActionListener listener;
	
	
	public FriendListAdapter(Context context, int itemLayoutRes, ArrayList items, FriendActionListener listener) {
		super(context, itemLayoutRes, items);
		this.items = items;
		this.itemLayoutRes = itemLayoutRes;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused when one is given, so every field below is set again on
		// each call and nothing from a previously shown friend stays visible.
		View v = convertView;
        if (v == null) {
            v = inflater.inflate(itemLayoutRes, null);
        }
        FriendInfo o = (FriendInfo) items.get(position);
        if (o != null) {
            TextView top = (TextView) v.findViewById(R.id.toptext);
            top.setTypeface(Typeface.DEFAULT_BOLD);
            TextView bottom = (TextView) v.findViewById(R.id.bottomtext);
            // Cleared first because a recycled row may still show another friend's status.
            bottom.setText("");
            
            String name = o.username;
            if(o.disabledByFriend)
                name += " (invisible)";

            if (top != null) {
            	top.setText(name);            	
            }
            ImageView icon = (ImageView) v.findViewById(R.id.icon);
            if (icon != null) {
                icon.setImageResource(R.drawable.defaultmarker);
            }

            // Branches are checked in priority order: an unanswered incoming request, then an
            // unanswered outgoing request, then received user data, then the plain visibility
            // state.
            if(o.friendRequestedAuthorization && !o.friendAuthRequestGranted)
                bottom.setText("Please accept or deny.");
            else if(o.ownUserRequestedAuthorization && !o.ownUserAuthRequestGranted)
            {
                String txt = "Waiting for authorization.";
                if(o.friendRequestedAuthorization && o.friendAuthRequestGranted)
                    txt+=" User can see you.";
                bottom.setText(txt);
            }
            else if(o.user!=null)
            {
                if(bottom!=null && o.user.lastPoint!=null) {
                    // Adds whole seconds elapsed since the point arrived, on the elapsedRealtime
                    // clock, to the point's clientTime. For example, clientTime 30 with 5999 ms
                    // elapsed gives 30 + 5 = 35, because integer division truncates.
                    long age = o.user.lastPoint.clientTime + (SystemClock.elapsedRealtime() - o.user.lastPointReceivedAt) / 1000;
                    bottom.setText(MapOverlayController.formatAge(age, false));
                }
                else
                    bottom.setText("No location data available.");

                if (icon != null) {
                    Bitmap avatar = o.user.avatar;
                    if (avatar != null)
                        icon.setImageBitmap(avatar);
                }

                // Distance is appended only when StatusController returns a device location and
                // the friend has a last point.
                Location myLocation = StatusController.getFreshLocation(60000);
                if(myLocation!=null && o.user.lastPoint!=null){
                    float[] res = new float[2];
                    // The array has two entries, so distanceBetween writes the distance in metres
                    // to res[0] and the initial bearing in degrees to res[1].
                    Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), o.user.lastPoint.latitude, o.user.lastPoint.longitude,res);
                    if(res!=null && res.length>0)
                    {
                        float meter = res[0];
                        // Rounds to two decimals with HALF_UP. For example, 1234 m gives 1.234,
                        // which becomes 1.23 km, and 1609 m times 0.000621371192 gives about
                        // 0.99979, which becomes 1.0 miles; floatValue drops trailing zeros.
                        String s = Configuration2.unit== DistanceUnit.Imperial ? new BigDecimal(meter*0.000621371192).setScale(2, RoundingMode.HALF_UP).floatValue()+" miles" : new BigDecimal(meter/1000.0f).setScale(2, RoundingMode.HALF_UP).floatValue()+" km";
                        float bearing = res[1];
                        s +=  " (" + StatusController.compassDirection(bearing) + ")";
                        // Appends to the age text already set, giving the age, a comma, the
                        // distance and the direction in parentheses.
                        bottom.setText(bottom.getText().toString() + ", " + s);
                    }
                }
            }
            else if(o.ownUserRequestedAuthorization && o.friendRequestedAuthorization)
                bottom.setText("You can see each other.");
            else if(o.ownUserRequestedAuthorization)
                bottom.setText("User cannot see you. You can see user.");
            else if(o.friendRequestedAuthorization)
                bottom.setText("User can see you. You cannot see user.");
            else
                bottom.setText("No data received.");


            ImageButton accept = (ImageButton) v.findViewById(R.id.bAccept);
            ImageButton cancel = (ImageButton) v.findViewById(R.id.bCancel);
            if(accept!=null){
                // Both buttons show only while the friend's request still awaits an answer;
                // otherwise they are removed from the layout.
                int vis = (o.friendRequestedAuthorization && !o.friendAuthRequestGranted) ? View.VISIBLE : View.GONE;
                accept.setVisibility(vis);
                cancel.setVisibility(vis);
                // New listeners are bound on every call because a recycled row's buttons would
                // otherwise still act on the friend it showed before.
                accept.setOnClickListener(new AcceptClickListener(this,o));
                cancel.setOnClickListener(new CancelClickListener(this,o));
            }
        }

        return v;
	}

}
