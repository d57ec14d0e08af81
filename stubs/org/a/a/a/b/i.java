// Stand-in for mapsforge 0.3's MapGenerator, under the obfuscated name the app calls it by (org.a.a.a.b.i;
// no registry serves that build). No tiles are made; it tells the MapView its zoom range.
package org.a.a.a.b;

public class i {
	private final l kind;

	i(l kind) {
		this.kind = kind;
	}

	public byte getZoomLevelMax() {
		return kind.zoomLevelMax;
	}
}
