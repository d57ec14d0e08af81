// Stand-in for mapsforge 0.3's OverlayItem, under the obfuscated name the app calls it by (org.a.a.a.c.e;
// no registry serves that build): a point with a title, a snippet and an optional marker of its own.
package org.a.a.a.c;

import android.graphics.drawable.Drawable;

import org.a.b.b_2;

public class e {
	protected final b_2 point;
	protected final String title;
	protected final String snippet;
	protected Drawable marker;

	public e(b_2 point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	/** Sets the item's own marker; without one the overlay's default marker is drawn. */
	public void a(Drawable marker) {
		this.marker = marker;
	}

	/** The item's own marker, or null. */
	public Drawable a() {
		return marker;
	}

	/** The item's point. */
	public b_2 b() {
		return point;
	}
}
