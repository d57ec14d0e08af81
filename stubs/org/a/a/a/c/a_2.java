// Stand-in for mapsforge 0.3's ItemizedOverlay, under the obfuscated name the app calls it by
// (org.a.a.a.c.a_2; no registry serves that build): draws each item's marker (or the default marker) at
// its point. Marker bounds are relative to the point, as the app sets them.
package org.a.a.a.c;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import org.a.a.a.o;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2<Item extends e> extends c {
	private final Drawable defaultMarker;
	private List<Item> items = new ArrayList<Item>();

	public a_2(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** The item at the index (createItem). */
	protected abstract Item b(int index);

	/** The number of items (size). */
	public abstract int a();

	/** Reads the items through a() and b(int) and asks for a redraw (populate); call it whenever they change. */
	protected final void d() {
		List<Item> list = new ArrayList<Item>();
		int count = a();
		for (int i = 0; i < count; i++) {
			list.add(b(i));
		}
		items = list;
		f();
	}

	/** The first item stays on top: items are drawn from the last to the first. */
	@Override
	protected void a(Canvas canvas, Point drawPosition, o projection, byte zoomLevel) {
		List<Item> current = items;
		Point p = new Point();
		for (int i = current.size() - 1; i >= 0; i--) {
			Item item = current.get(i);
			Drawable marker = item.a() != null ? item.a() : defaultMarker;
			if (marker == null || item.b() == null) {
				continue;
			}
			projection.a(item.b(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
