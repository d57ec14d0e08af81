/*
 * Holds the style of one track's marker: a paint, an icon and the map items that show it. setIcon
 * stores the icon and passes it to each non-null item, so an item linked later does not get the
 * icon from that call.
 */
package com.telriria.RealtimeTracker;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class TrackMarker
{
  public Paint paint;
  public OsmMarkerItem osmItem;
  public AltMarkerItem altItem;
  public TrackedUser track;
  public Object overlayItem;
  
  public Drawable icon;

  public void setIcon( Drawable icon )
    {
      this.icon = icon;
      // overlayItem is typed Object but must be a MarkerOverlayItem here, or the cast throws
      // ClassCastException.
      if( overlayItem != null )
        {
          ( (MarkerOverlayItem) overlayItem ).setMarker( this.icon );
        }
      if( osmItem != null )
        {
          OsmMarkerItem.applyAnchor( osmItem, this.icon );
        }
      if( altItem != null )
        {
          altItem.a( this.icon );
        }
    }

  public TrackMarker( TrackedUser track, Paint paint )
    {
      this.track = track;
      this.paint = paint;
    }

  public TrackMarker( TrackedUser track, int color, float density )
    {
      this.track = track;
      paint = new Paint();
      paint.setAntiAlias( true );
      paint.setColor( color );
      // Stroke width scales with screen density, e.g. 3 * 1.5 = 4.5 pixels at density 1.5.
      paint.setStrokeWidth( 3 * density );
      paint.setStyle( Paint.Style.STROKE );
      paint.setStrokeJoin( Paint.Join.ROUND );
      paint.setStrokeCap( Paint.Cap.BUTT );
    }
}
