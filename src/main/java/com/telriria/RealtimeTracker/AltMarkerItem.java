/*
 * Marker item built from a point and title that also carries the TrackMarker style it belongs to.
 */
package com.telriria.RealtimeTracker;

public class AltMarkerItem extends org.a.a.a.c.e
{
  public TrackMarker style;

  public AltMarkerItem( org.a.b.b_2 aPoint,
      String aTitle, String aSnippet, TrackMarker style )
    {
      super( aPoint, aTitle, "" );
      this.style = style;
    }

}
