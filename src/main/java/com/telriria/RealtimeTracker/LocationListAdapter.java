/*
 * ArrayAdapter that draws SearchResult items into listview_row rows, reusing convertView when one
 * is given. Each row shows the bold address text on top and a fixed marker icon. When a distance
 * is known, the line below shows it in miles or kilometres together with the bearing.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class LocationListAdapter extends ArrayAdapter {
    /**
     * The same list is handed to the superclass, and getView reads items from it by position.
     */
    private ArrayList items;
    private LayoutInflater inflater;

    public LocationListAdapter(Context context, int textViewResourceId,
    		ArrayList items) {
            super(context, textViewResourceId, items);
            this.items = items;
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // A new row is inflated, with no parent, only when there is no recycled view to
                // reuse.
                v = inflater.inflate(R.layout.listview_row, null);
            }
            SearchResult o = (SearchResult) items.get(position);
            if (o != null) {
                    TextView tt = (TextView) v.findViewById(R.id.toptext);
                    // The layout must contain toptext and bottomtext, because both are used here
                    // and below without a null guard.
                    tt.setTypeface(Typeface.DEFAULT_BOLD);
                    TextView bt = (TextView) v.findViewById(R.id.bottomtext);
                    if (tt != null) {
                          tt.setText(o.getAddressText());                            }
                    ImageView img=(ImageView)v.findViewById(R.id.icon);
                    if (img!=null){
                    	img.setImageResource(R.drawable.defaultmarker);
                    }

                    // A distance of -1 or less means unknown. The bottom line is then cleared and
                    // set to GONE so the row collapses, and a recycled row loses its old text.
                    if(o.getDistance()>-1){
                    	float distance=o.getDistance();
                    	if (Configuration2.unit==DistanceUnit.Imperial){
	                    	 // The distance is in metres; multiplying by 0.000621371192 gives
	                    	 // miles, rounded half-up to two places, so 2500 m shows as 1.55
	                    	 // miles.
	                    	 distance= new BigDecimal(distance*0.000621371192).setScale(2, RoundingMode.HALF_UP).floatValue();
	                    	 bt.setText(distance+" miles" + " ("+o.getBearing()+")");
                    	}else{
	                    	 // Metres are divided by 1000 and rounded half-up to two places, so
	                    	 // 1234 m shows as 1.23 km.
	                    	 distance= new BigDecimal(distance/1000).setScale(2, RoundingMode.HALF_UP).floatValue();
	                    	 bt.setText(distance+" km" + " ("+o.getBearing()+")");
                    	}
                    	// Made visible again in case the recycled row had been hidden.
                    	bt.setVisibility(View.VISIBLE);
                    }else{
                    	bt.setText("");
                    	bt.setVisibility(View.GONE);
                    }
                    

            }
            return v;
    }
}
