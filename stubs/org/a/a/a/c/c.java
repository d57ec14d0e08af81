// Stand-in for mapsforge 0.3's Overlay, under the obfuscated name the app calls it by (org.a.a.a.c.c; no
// registry serves that build). Its MapView (org.a.a.a.g) sets itself here when the overlay is put into
// getOverlays(), and draws it on the UI thread, over the map, on every frame.
package org.a.a.a.c;

import android.graphics.Canvas;
import android.graphics.Point;

import org.a.a.a.g;
import org.a.a.a.o;

/**
 * Mapsforge's Overlay extends Thread and draws into its own bitmap off the UI thread, whereas this
 * one draws straight onto the view's canvas.
 */
public abstract class c {
	private g mapView;

	/**
	 * Draws the overlay in view pixels.
	 * @param drawPosition The view's top-left corner in map pixels at this zoom level.
	 */
	protected abstract void a(Canvas canvas, Point drawPosition, o projection, byte zoomLevel);

	/** Asks the MapView for a new frame (requestRedraw); nothing happens before the overlay is added. */
	public void f() {
		g view = mapView;
		if (view != null) {
			view.postInvalidate();
		}
	}

	/** Stand-in plumbing for g: the MapView this overlay is on, or null once removed. */
	public final void setMapView(g mapView) {
		this.mapView = mapView;
	}

	/** Stand-in plumbing for g: draws one frame. */
	public final void drawFrame(Canvas canvas, Point drawPosition, o projection, byte zoomLevel) {
		a(canvas, drawPosition, projection, zoomLevel);
	}
}
