// Stand-in for mapsforge 0.3's GeoPoint, under the obfuscated name the app calls it by (org.a.b.b_2; no
// registry serves that build): an immutable point in microdegrees.
package org.a.b;

public class b_2 {
	/** Latitude in microdegrees. */
	public final int a;
	/** Longitude in microdegrees. */
	public final int b;

	public b_2(int latitudeE6, int longitudeE6) {
		this.a = latitudeE6;
		this.b = longitudeE6;
	}

	/** Latitude in degrees. */
	public double a() {
		return a / 1E6;
	}

	/** Longitude in degrees. */
	public double b() {
		return b / 1E6;
	}
}
