/*
 * Google Maps overlay item that also holds its TrackMarker, so that TrackMarker.setIcon can update
 * its drawable.
 */
package com.telriria.RealtimeTracker;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class MarkerOverlayItem extends OverlayItem
{
  public TrackMarker style;
  
  public MarkerOverlayItem( GeoPoint aPoint, String aTitle, String aSnippet, TrackMarker style )
    {
      super( aPoint, aTitle, aSnippet );
      this.style = style;
    }
}
