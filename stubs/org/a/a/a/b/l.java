// Stand-in for mapsforge 0.3's built-in map generator kinds, under the obfuscated name the app calls them by
// (org.a.a.a.b.l; no registry serves that build). Only the one the app picks.
package org.a.a.a.b;

public enum l {
	/** Mapnik tiles, zoom levels 0 to 18. */
	MAPNIK((byte) 18);

	final byte zoomLevelMax;

	l(byte zoomLevelMax) {
		this.zoomLevelMax = zoomLevelMax;
	}
}
