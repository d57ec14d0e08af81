// Stand-in for com.google.android.maps.Overlay (Google Maps Android API v1, not served by any registry):
// a layer MapView draws after the map and offers touches and taps to.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
	/** Draws the layer; MapView calls it on every frame with shadow false. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Sees every touch event first; true consumes it, so the map does not pan. */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	/** A tap at the given point; true stops it from reaching the layers below. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
