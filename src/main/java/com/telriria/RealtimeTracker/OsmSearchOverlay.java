package com.telriria.RealtimeTracker;

import android.content.Context;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * OpenStreetMap overlay with a marker for each place search result in state.searchResults.
 */
public class OsmSearchOverlay extends ItemizedOverlay<OverlayItem> {
	private final OverlayState state;
	private List<OverlayItem> items = new ArrayList<OverlayItem>();

	public OsmSearchOverlay(Context context, MapView mapView, OverlayState state) {
		super(state.markerDrawable, new DefaultResourceProxyImpl(context));
		this.state = state;
		populate();
	}

	/** Makes one marker per search result, titled with its address. */
	public void rebuildItems() {
		List<OverlayItem> rebuilt = new ArrayList<OverlayItem>();
		for (Object o : state.searchResults) {
			SearchResult result = (SearchResult) o;
			rebuilt.add(new OverlayItem(result.getAddressText(), "", result.getOsmPoint()));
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

	@Override
	public boolean onSnapToItem(int x, int y, android.graphics.Point snapPoint, org.osmdroid.api.IMapView mapView) {
		return false;
	}
}
