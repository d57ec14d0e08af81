// Stand-in for mapsforge 0.3's Projection, under the obfuscated name the app calls it by (org.a.a.a.o; no
// registry serves that build): Web Mercator with 256-pixel tiles at the view's zoom level, in pixels
// relative to the view's top-left corner, with the map centre in the middle of the view; the Mercator maths is
// osmdroid's TileSystem.
package org.a.a.a;

import android.graphics.Point;

import microsoft.mappoint.TileSystem;

import org.a.b.b_2;

public class o {
	/** The equator's length in metres (WGS 84). */
	private static final double EQUATOR_METERS = 40075016.686;
	private final g mapView;

	o(g mapView) {
		this.mapView = mapView;
	}

	/** The point in map pixels at the view's zoom level. */
	private Point toMap(b_2 point) {
		return TileSystem.LatLongToPixelXY(point.a(), point.b(), mapView.zoomLevel(), null);
	}

	/** The view's top-left corner in map pixels. */
	Point topLeft() {
		Point center = toMap(mapView.center());
		return new Point(center.x - mapView.getWidth() / 2, center.y - mapView.getHeight() / 2);
	}

	/** The point in view pixels (toPixels). */
	public Point a(b_2 in, Point out) {
		if (out == null) {
			out = new Point();
		}
		Point point = toMap(in);
		Point topLeft = topLeft();
		out.set(point.x - topLeft.x, point.y - topLeft.y);
		return out;
	}

	/** Metres in pixels at the given zoom level, at the map centre's latitude (metersToPixels). */
	public float a(float meters, byte zoom) {
		double metersPerPixel = EQUATOR_METERS * Math.cos(Math.toRadians(mapView.center().a())) / TileSystem.MapSize(zoom);
		return (float) (meters / metersPerPixel);
	}

	/** The point under view pixel (x, y) (fromPixels). */
	public b_2 a(int x, int y) {
		Point topLeft = topLeft();
		org.osmdroid.util.GeoPoint point = TileSystem.PixelXYToLatLong(topLeft.x + x, topLeft.y + y, mapView.zoomLevel(), null);
		return new b_2(point.getLatitudeE6(), point.getLongitudeE6());
	}
}
