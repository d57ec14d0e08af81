/*
 * osmdroid overlay item that carries its TrackMarker; applyAnchor sets a drawable on such an item
 * and picks its hotspot from the drawable's bounds.
 */
package com.telriria.RealtimeTracker;

import android.graphics.drawable.Drawable;

import org.osmdroid.util.GeoPoint;

public class OsmMarkerItem extends org.osmdroid.views.overlay.OverlayItem
{
  public TrackMarker style;

  public OsmMarkerItem( GeoPoint aPoint,
      String aTitle, String aSnippet, TrackMarker style )
    {
      super( aTitle, "", aPoint );
      this.style = style;
    }

  public static void applyAnchor(OsmMarkerItem marker, Drawable aMarker) {
      marker.setMarker(aMarker);
      // Very flat markers are anchored at their bottom, all others at their center
      if(aMarker.getBounds() != null && aMarker.getBounds().bottom < 3) {
          // A bounds bottom below 3, e.g. 0 for a drawable whose bounds were never set, counts as
          // flat and is anchored at the bottom.
          marker.setMarkerHotspot(org.osmdroid.views.overlay.OverlayItem.HotspotPlace.BOTTOM_CENTER);
      } else {
          marker.setMarkerHotspot(org.osmdroid.views.overlay.OverlayItem.HotspotPlace.CENTER);
      }
  }
}
