// Stand-in for mapsforge 0.3's MapController (the app reaches it only through org.a.a.a.g.getController(),
// under obfuscated member names; no registry serves that build): moves and zooms its MapView at once.
package org.a.a.a;

import org.a.b.b_2;

public class MapController {
	private final g mapView;

	MapController(g mapView) {
		this.mapView = mapView;
	}

	/** Sets the zoom level, kept within the map generator's range (setZoom). */
	public void a(int zoomLevel) {
		mapView.applyZoom(zoomLevel);
	}

	/** Centres the map on the point (setCenter). */
	public void a(b_2 point) {
		mapView.setCenter(point);
	}

	/** Zooms in one level; true when the level changed (zoomIn). */
	public boolean a() {
		byte zoom = mapView.zoomLevel();
		return mapView.applyZoom(zoom + 1) != zoom;
	}

	/** Zooms out one level; true when the level changed (zoomOut). */
	public boolean b() {
		byte zoom = mapView.zoomLevel();
		return mapView.applyZoom(zoom - 1) != zoom;
	}
}
