package com.telriria.RealtimeTracker;

import android.graphics.Point;

import java.util.Iterator;

import org.osmdroid.util.GeoPoint;

/**
 * Finds the track point nearest to a tapped map coordinate among the track point lists
 * passed to it. Lists whose screen bounding box, widened by the touch tolerance, does not
 * contain the tap position are skipped.
 */
class NearestPointFinder {
	/** The nearest track point found so far. */
	TrackPoint bestPoint;
	/** The track that owns {@link #bestPoint}. */
	TrackedUser bestTrack;
	/** The overlay providing projection utilities. */
	final OsmMapOverlay overlay;
	/** Squared coordinate distance from {@link #tapGeoPoint} to {@link #bestPoint}. */
	double bestDistanceSq;
	/** Geo coordinate of the user's tap. */
	private GeoPoint tapGeoPoint;
	/** Pixel coordinate of the user's tap. */
	private Point tapScreenPoint;

	/**
	 * Prepares the finder to search for the nearest point to a tap.
	 * @param overlay The overlay used for geo/screen projection.
	 * @param geoPoint Geo coordinate corresponding to the tap.
	 * @param point Pixel coordinate corresponding to the tap.
	 */
	public NearestPointFinder(OsmMapOverlay overlay, GeoPoint geoPoint, Point point) {
		this.overlay = overlay;
		// Starting at Double.MAX_VALUE makes the first point checked always become the best match.
		bestDistanceSq = Double.MAX_VALUE;
		tapGeoPoint = geoPoint;
		tapScreenPoint = point;
	}

	/**
	 * Evaluates a track's point list and updates the best match when closer.
	 * Only point lists whose bounding box covers the tap screen coordinate are
	 * considered.
	 * @param points The track points.
	 * @param track The track owning the points.
	 */
	public void considerTrack(TrackPointList points, TrackedUser track) {
		// An empty list is skipped. If no list passes, bestPoint stays null.
		if (points.size() > 0) {
			// The bounds are turned into microdegree points: north-west (maxY, minX) here and
			// south-east (minY, maxX) below. For example, 48.137 becomes 48137000. Screen y grows
			// downward, so point1 is the top-left and point2 the bottom-right corner.
			GeoPoint geoPoint1 = new GeoPoint((int)(points.maxY * 1000000.0D), (int)(points.minX * 1000000.0D));
			GeoPoint geoPoint2 = new GeoPoint((int)(points.minY * 1000000.0D), (int)(points.maxX * 1000000.0D));
			Point point1 = new Point();
			this.overlay.mapView.getProjection().toMapPixels(geoPoint1, point1);
			Point point2 = new Point();
			this.overlay.mapView.getProjection().toMapPixels(geoPoint2, point2);
			// Each side of the box is widened by touchTolerance pixels, so a tap just outside the
			// track still reaches its points.
			if (tapScreenPoint.x >= point1.x - OverlayState.touchTolerance && tapScreenPoint.y >= point1.y - OverlayState.touchTolerance && tapScreenPoint.x <= point2.x + OverlayState.touchTolerance && tapScreenPoint.y <= point2.y + OverlayState.touchTolerance) {
				Iterator<TrackPoint> iterator = points.iterator();

				while(iterator.hasNext()) {
					TrackPoint point = iterator.next();
					double deltaLat = point.geoPoint.getLatitudeE6() - tapGeoPoint.getLatitudeE6();
					double deltaLon = point.geoPoint.getLongitudeE6() - tapGeoPoint.getLongitudeE6();
					// Squared values rank points in the same order as distances, so no square root
					// is needed.
					double distanceSq = deltaLat * deltaLat + deltaLon * deltaLon;
					// Strict less-than means that on a tie the point found first keeps the match.
					if (distanceSq < bestDistanceSq) {
						bestDistanceSq = distanceSq;
						bestPoint = point;
						bestTrack = track;
					}
				}
			}

		}
	}
}
