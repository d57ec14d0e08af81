// Stand-in for mapsforge 0.3's MapPosition (the app reaches it only through org.a.a.a.g.getMapPosition(),
// under obfuscated member names; no registry serves that build): the map centre and zoom level at one moment.
package org.a.a.a;

import org.a.b.b_2;

public class MapPosition {
	private final b_2 center;
	private final byte zoomLevel;

	MapPosition(b_2 center, byte zoomLevel) {
		this.center = center;
		this.zoomLevel = zoomLevel;
	}

	/** The map centre (getMapCenter). */
	public b_2 a() {
		return center;
	}

	/** The zoom level (getZoomLevel). */
	public byte c() {
		return zoomLevel;
	}
}
