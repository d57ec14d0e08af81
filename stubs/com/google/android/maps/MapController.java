// Stand-in for com.google.android.maps.MapController (Google Maps Android API v1, not served by any
// registry): moves and zooms its MapView at once (no animation).
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Returns the new zoom level, kept between 1 and 21. */
	public int setZoom(int zoomLevel) {
		return mapView.applyZoom(zoomLevel);
	}

	public void setCenter(GeoPoint point) {
		mapView.applyCenter(point);
	}

	/** True when the zoom level changed. */
	public boolean zoomIn() {
		int zoom = mapView.getZoomLevel();
		return setZoom(zoom + 1) != zoom;
	}

	/** True when the zoom level changed. */
	public boolean zoomOut() {
		int zoom = mapView.getZoomLevel();
		return setZoom(zoom - 1) != zoom;
	}

	/**
	 * Jumps without animating, unlike the library's smooth pan.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Centres on the point, then posts the runnable to the view's thread as the animation's end. */
	public void animateTo(GeoPoint point, Runnable whenDone) {
		setCenter(point);
		mapView.post(whenDone);
	}
}
