// Stand-in for com.google.android.maps.Projection (Google Maps Android API v1, not served by any registry):
// Web Mercator with 256-pixel tiles at the view's zoom level, in pixels relative to the view's top-left
// corner, with the map centre in the middle of the view.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	/** The equator's length in metres (WGS 84). */
	private static final double EQUATOR_METERS = 40075016.686;
	private static final double MAX_LATITUDE = 85.05112878;
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	static double worldSize(int zoom) {
		return 256.0 * (1L << zoom);
	}

	static double toWorldX(double longitude, double size) {
		return (longitude + 180.0) / 360.0 * size;
	}

	static double toWorldY(double latitude, double size) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * size;
	}

	/** The point at world pixel (x, y), the longitude wrapped into -180..180. */
	static GeoPoint fromWorld(double x, double y, double size) {
		double longitude = x / size * 360.0 - 180.0;
		longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / size))));
		latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double size = worldSize(mapView.getZoomLevel());
		GeoPoint center = mapView.getMapCenter();
		double x = toWorldX(in.getLongitudeE6() / 1E6, size) - toWorldX(center.getLongitudeE6() / 1E6, size);
		double y = toWorldY(in.getLatitudeE6() / 1E6, size) - toWorldY(center.getLatitudeE6() / 1E6, size);
		out.set((int) Math.round(x + mapView.getWidth() / 2.0), (int) Math.round(y + mapView.getHeight() / 2.0));
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double size = worldSize(mapView.getZoomLevel());
		GeoPoint center = mapView.getMapCenter();
		double worldX = toWorldX(center.getLongitudeE6() / 1E6, size) + x - mapView.getWidth() / 2.0;
		double worldY = toWorldY(center.getLatitudeE6() / 1E6, size) + y - mapView.getHeight() / 2.0;
		return fromWorld(worldX, worldY, size);
	}

	/** Metres on the equator in pixels at the current zoom level. */
	public float metersToEquatorPixels(float meters) {
		return (float) (meters * worldSize(mapView.getZoomLevel()) / EQUATOR_METERS);
	}
}
