// Stand-in for com.google.android.maps.OverlayItem (Google Maps Android API v1, not served by any registry):
// a point with a title, a snippet and an optional marker of its own.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	/** The item's own marker; null (the overlay's default marker is used) until one is set. */
	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	/** The item's marker for the given state bits; state is not tracked, so it is always the same one. */
	public Drawable getMarker(int stateBitset) {
		return mMarker;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
