// Stand-in for mapsforge 0.3's MapGeneratorFactory, under the obfuscated name the app calls it by
// (org.a.a.a.b.j; no registry serves that build).
package org.a.a.a.b;

public final class j {
	private j() {
	}

	/** The map generator of the given kind. */
	public static i a(l kind) {
		return new i(kind);
	}
}
