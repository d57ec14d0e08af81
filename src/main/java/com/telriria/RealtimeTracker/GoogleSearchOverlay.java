/*
 * Shows the place search results held in the shared OverlayState as map markers: rebuildItems
 * copies them into a fresh item list, and populate makes the map framework read that list back
 * through size and createItem.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Google map overlay with a marker for each place search result in state.searchResults.
 */
public class GoogleSearchOverlay extends ItemizedOverlay<OverlayItem> {
	private final OverlayState state;
	private List<OverlayItem> items = new ArrayList<OverlayItem>();

	public GoogleSearchOverlay(Context context, MapView mapView, OverlayState state) {
		super(state.markerDrawable);
		this.state = state;
		// Populating the still empty list at once lets the overlay be drawn with zero markers
		// before any search.
		populate();
	}

	/** Makes one marker per search result, titled with its address. */
	public void rebuildItems() {
		List<OverlayItem> rebuilt = new ArrayList<OverlayItem>();
		// Each entry must be a SearchResult, or the cast throws.
		for (Object o : state.searchResults) {
			SearchResult result = (SearchResult) o;
			rebuilt.add(new OverlayItem(result.getGooglePoint(), result.getAddressText(), ""));
		}
		items = rebuilt;
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
}
