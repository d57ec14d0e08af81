// Stand-in for com.google.android.maps.ItemizedOverlay (Google Maps Android API v1, not served by any
// registry): draws each item's marker (or the default marker) at its point and finds the tapped item.
// Marker bounds are relative to the point, as the app sets them.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items through size() and createItem(); call it whenever they change. */
	protected final void populate() {
		List<Item> list = new ArrayList<Item>();
		int count = size();
		for (int i = 0; i < count; i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : defaultMarker;
	}

	/** The first item stays on top: items are drawn from the last to the first. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing here, while the library's ItemizedOverlay draws a marker
		// shadow in it.
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point p = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			Drawable marker = markerOf(item);
			if (marker == null || item.getPoint() == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	/** Hands the first item whose marker covers the tap to onTap(int). */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point q = new Point();
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			Drawable marker = markerOf(item);
			if (marker == null || item.getPoint() == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), q);
			if (marker.getBounds().contains(tap.x - q.x, tap.y - q.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	/** The tapped item's index; true when it was handled. */
	protected boolean onTap(int index) {
		return false;
	}
}
