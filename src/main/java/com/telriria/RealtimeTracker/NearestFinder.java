/*
 * Finds the track point closest to a touch across tracks passed to consider one at a time, keeping
 * the best point, its user and its squared distance in fields between calls.
 */
package com.telriria.RealtimeTracker;

import android.graphics.Point;

import java.util.Iterator;

class NearestFinder
{
	TrackedUser friend;
	TrackPoint trackpoint;
	double bestDistance;
	
	final MapsforgeMapOverlay overlay;
	
	private org.a.b.b_2 geoPoint;
	private Point touchPoint;
	
	public NearestFinder(MapsforgeMapOverlay overlay, org.a.b.b_2 touchedGeopoint, Point touchedPoint) 
	{
        this.overlay = overlay;
        // Starts above any real distance, so the first point scanned always becomes the best.
        bestDistance = Double.MAX_VALUE;
        geoPoint = touchedGeopoint;
        touchPoint = touchedPoint;
    }
    
    public void consider(TrackPointList track, TrackedUser trackData)
    {
    	// Empty tracks are skipped and leave the current best unchanged.
    	if (track.size() > 0)
	    {
        	// Corner values are scaled by 1e6 and truncated, so 48.5 becomes 48500000, then
        	// projected to screen points p1 and p2.
        	org.a.b.b_2 smallCorner = new org.a.b.b_2((int)(track.maxY * 1e6), (int)(track.minX * 1e6));
    		org.a.b.b_2 bigCorner = new org.a.b.b_2((int)(track.minY * 1e6), (int)(track.maxX * 1e6));
    		
    		Point p1 = new Point();
    		overlay.mapView.getProjection().a(smallCorner, p1);
            Point p2 = new Point();
            overlay.mapView.getProjection().a(bigCorner, p2);
            
            // The box is widened by touchTolerance on every side before the touch is tested.
            if (touchPoint.x < (p1.x - OverlayState.touchTolerance)  || touchPoint.y < (p1.y - OverlayState.touchTolerance) || touchPoint.x > (p2.x + OverlayState.touchTolerance) || touchPoint.y > (p2.y + OverlayState.touchTolerance))
            	return; //Touch outside of item's bounding box.
	    	
            Iterator<TrackPoint> iterator = track.iterator();
            while (iterator.hasNext())
            {
                TrackPoint point = iterator.next();
                double lat_a = point.location.a;
                double lat_b = geoPoint.a;
                double lng_a = point.location.b;
                double lng_b = geoPoint.b;
                // Squared distance with no square root gives the same ordering, and the strict
                // less-than keeps the earlier point on ties.
                double distance = (lat_b - lat_a) * (lat_b - lat_a) + (lng_b - lng_a) * (lng_b - lng_a);

                if (distance < bestDistance)
                {
                    bestDistance = distance;
                    trackpoint = point;
                    friend = trackData;
                }
            }
	    }
    }
}
