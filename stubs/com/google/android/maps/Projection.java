// Stand-in for com.google.android.maps.Projection (Google Maps Android API v1, not served by any registry):
// Web Mercator with 256-pixel tiles at the view's zoom level, in pixels relative to the view's top-left
// corner, with the map centre in the middle of the view; the Mercator maths is osmdroid's TileSystem.
package com.google.android.maps;

import android.graphics.Point;

import microsoft.mappoint.TileSystem;

public class Projection {
	/** The equator's length in metres (WGS 84). */
	private static final double EQUATOR_METERS = 40075016.686;
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** The point in map pixels at the view's zoom level. */
	private Point toMap(GeoPoint point) {
		return TileSystem.LatLongToPixelXY(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, mapView.getZoomLevel(), null);
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		Point point = toMap(in);
		Point center = toMap(mapView.getMapCenter());
		out.set(point.x - center.x + mapView.getWidth() / 2, point.y - center.y + mapView.getHeight() / 2);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		Point center = toMap(mapView.getMapCenter());
		org.osmdroid.util.GeoPoint point = TileSystem.PixelXYToLatLong(center.x + x - mapView.getWidth() / 2,
				center.y + y - mapView.getHeight() / 2, mapView.getZoomLevel(), null);
		return new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
	}

	/** Metres on the equator in pixels at the current zoom level. */
	public float metersToEquatorPixels(float meters) {
		return (float) (meters * TileSystem.MapSize(mapView.getZoomLevel()) / EQUATOR_METERS);
	}
}
