/*
 * Keeps a list of markers built from the shared OverlayState's search results. rebuildItems
 * replaces the whole list, and the overrides b and a hand its entries and its size to the
 * superclass.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapsforge overlay with a marker for each place search result in state.searchResults.
 */
public class MapsforgeSearchOverlay extends org.a.a.a.c.a_2<org.a.a.a.c.e> {
	private final OverlayState state;
	private List<org.a.a.a.c.e> items = new ArrayList<org.a.a.a.c.e>();

	public MapsforgeSearchOverlay(Context context, org.a.a.a.g mapView, OverlayState state) {
		super(state.markerDrawable);
		this.state = state;
		d();
	}

	/** Makes one marker per search result, titled with its address. */
	public void rebuildItems() {
		List<org.a.a.a.c.e> rebuilt = new ArrayList<org.a.a.a.c.e>();
		for (Object o : state.searchResults) {
			// Every entry of searchResults must be a SearchResult; any other entry makes the cast
			// throw, and items then keeps its old list.
			SearchResult result = (SearchResult) o;
			rebuilt.add(new org.a.a.a.c.e(result.getAltPoint(), result.getAddressText(), ""));
		}
		// The new list is built on the side and swapped in with one assignment, so b and a never
		// see a list that is only half built.
		items = rebuilt;
		// populate, which also asks for a redraw
		d();
	}

	@Override
	protected org.a.a.a.c.e b(int i) {
		return items.get(i);
	}

	@Override
	public int a() {
		return items.size();
	}
}
