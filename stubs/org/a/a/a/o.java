// Stand-in for mapsforge 0.3's Projection, under the obfuscated name the app calls it by (org.a.a.a.o; no
// registry serves that build): Web Mercator with 256-pixel tiles at the view's zoom level, in pixels
// relative to the view's top-left corner, with the map centre in the middle of the view.
package org.a.a.a;

import android.graphics.Point;

import org.a.b.b_2;

public class o {
	/** The equator's length in metres (WGS 84). */
	private static final double EQUATOR_METERS = 40075016.686;
	private static final double MAX_LATITUDE = 85.05112878;
	private final g mapView;

	o(g mapView) {
		this.mapView = mapView;
	}

	static double worldSize(byte zoom) {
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
	static b_2 fromWorld(double x, double y, double size) {
		double longitude = x / size * 360.0 - 180.0;
		longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / size))));
		latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
		return new b_2((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}

	/** The view's top-left corner in map pixels. */
	Point topLeft() {
		double size = worldSize(mapView.zoomLevel());
		b_2 center = mapView.center();
		return new Point((int) Math.round(toWorldX(center.b(), size) - mapView.getWidth() / 2.0),
				(int) Math.round(toWorldY(center.a(), size) - mapView.getHeight() / 2.0));
	}

	/** The point in view pixels (toPixels). */
	public Point a(b_2 in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double size = worldSize(mapView.zoomLevel());
		b_2 center = mapView.center();
		double x = toWorldX(in.b(), size) - toWorldX(center.b(), size);
		double y = toWorldY(in.a(), size) - toWorldY(center.a(), size);
		out.set((int) Math.round(x + mapView.getWidth() / 2.0), (int) Math.round(y + mapView.getHeight() / 2.0));
		return out;
	}

	/** Metres in pixels at the given zoom level, at the map centre's latitude (metersToPixels). */
	public float a(float meters, byte zoom) {
		double metersPerPixel = EQUATOR_METERS * Math.cos(Math.toRadians(mapView.center().a())) / worldSize(zoom);
		return (float) (meters / metersPerPixel);
	}

	/** The point under view pixel (x, y) (fromPixels). */
	public b_2 a(int x, int y) {
		double size = worldSize(mapView.zoomLevel());
		b_2 center = mapView.center();
		double worldX = toWorldX(center.b(), size) + x - mapView.getWidth() / 2.0;
		double worldY = toWorldY(center.a(), size) + y - mapView.getHeight() / 2.0;
		return fromWorld(worldX, worldY, size);
	}
}
