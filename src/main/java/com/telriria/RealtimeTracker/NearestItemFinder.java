/*
 * Finds the track point closest to a touch on the Google map overlay. A finder is made for one
 * touch, then findNearest is called once per track; minDistSq, nearestItem and track keep the best
 * match across those calls, so the result is read from the fields after every track has been
 * scanned. Each track is first tested against its bounding box in screen pixels, widened by the
 * touch tolerance, before any of its points are measured.
 */
package com.telriria.RealtimeTracker;

import android.graphics.Point;

import com.google.android.maps.GeoPoint;

import java.util.Iterator;

class NearestItemFinder
   {
     double minDistSq;
     TrackedUser track;
     TrackPoint nearestItem;
     final GoogleMapOverlay overlay;
     private GeoPoint touchPoint;
     private Point touchPixel;
     
     public NearestItemFinder( GoogleMapOverlay overlay, GeoPoint touchPoint, Point touchPixel )
       {
         this.overlay = overlay;
         // Starting at MAX_VALUE lets the first measured point win; nearestItem and track stay
         // null if no track is non-empty and passes the box test.
         minDistSq = Double.MAX_VALUE;
         this.touchPoint = touchPoint;
         this.touchPixel = touchPixel;
       }
   
     public void findNearest( TrackPointList trackPoints, TrackedUser track )
       {
         if( trackPoints.size() > 0 )
           {
             // First test whether the point lies inside the area covered by this
             // track. That avoids performing the distance search for every
             // point of every track
             GeoPoint nw =
               new GeoPoint( (int) ( trackPoints.maxY * 1000000 ),
                 (int) ( trackPoints.minX * 1000000 ) );
             
             // Bounds are kept in degrees; times one million gives the microdegree ints GeoPoint
             // takes, e.g. 51.5 becomes 51500000.
             GeoPoint se =
               new GeoPoint( (int) ( trackPoints.minY * 1000000 ),
                 (int) ( trackPoints.maxX * 1000000 ) );
             
             Point nwPixels = new Point(); // NorthWest corner
             overlay.mapView.getProjection().toPixels( nw, nwPixels );
             
             Point sePixels = new Point(); // SouthEast corner
             overlay.mapView.getProjection().toPixels( se, sePixels );
             
             if( ((touchPixel.x >=  nwPixels.x - OverlayState.touchTolerance) &&
                  (touchPixel.y >= nwPixels.y - OverlayState.touchTolerance) &&
                  (touchPixel.x <= sePixels.x + OverlayState.touchTolerance) &&
                 (touchPixel.y <= sePixels.y + OverlayState.touchTolerance))) {
               // the touch is near the box of this track
               
               Iterator<TrackPoint> iterator = trackPoints.iterator();
               while( iterator.hasNext() )
                 {
                   TrackPoint item = iterator.next();
                   // Distance is in squared microdegrees of latitude and longitude, not pixels;
                   // skipping the square root keeps the same ordering.
                   double vx = item.gmsGeoPoint.getLatitudeE6() - touchPoint.getLatitudeE6();
                   double vy = item.gmsGeoPoint.getLongitudeE6() - touchPoint.getLongitudeE6();
                   double distSq = (vx * vx) + (vy * vy);
                   
                   // Strict less-than keeps the earlier point on ties, across tracks as well.
                   if( distSq < minDistSq )
                     {
                       minDistSq = distSq;
                       nearestItem = item;
                       this.track = track;
                     }
                 }
             }
         }
       }
  };
