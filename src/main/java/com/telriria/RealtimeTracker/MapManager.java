/*
 * Builds and swaps the map widget shown in one LinearLayout, choosing among Google, OSM and
 * Mapsforge views, and forwards track, location, search, follow and region calls to a shared
 * MapOverlayController. Each view is created on first display and then cached; showing a type
 * clears the container and attaches that view. Switching through the use and set methods
 * re-applies markers and search results and carries the old center and zoom to the new view. Zoom,
 * redraw and centering switch on mapType, so they act only on the active view.
 */
package com.telriria.RealtimeTracker;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.a.a.a.c.c;
import org.osmdroid.util.GeoPoint;

/**
 * Manages the display of Map elements based on selection
 * Hides the details of the invisible maps
 */
public class MapManager {
	/**
	 * Fill colours handed out in turn by nextColor. The static block below lists five opaque
	 * colours, then rebuilds each with alpha 150 and the same red, green and blue, so Color.RED
	 * becomes argb(150, 255, 0, 0).
	 */
	private static int[] colors = null;
	static {
		colors = new int[5];
		colors[0] = Color.RED;
		colors[1] = Color.argb(255,0, 90, 0);
		colors[2] = Color.MAGENTA;
		colors[3] = Color.CYAN;
		colors[4] = Color.argb(255,140, 20, 0);
		for (int cnt = 0; cnt<colors.length; cnt++) {
			int color = colors[cnt];
			colors[cnt] = Color.argb(150, Color.red(color), Color.green(color), Color.blue(color));
		}
	}
	/**
	 * Markers of tracked users, read as TrackMarker in showDetails; setTrackList replaces it and
	 * passes it to the overlay, and transferCenter re-applies it after a map switch.
	 */
	private LinkedList trackList = new LinkedList();
	private LinearLayout container;	
	private TrackerCallbacks host;
	private int colorIndex = 0;
	/**
	 * Google MapView typed as Object and cast at each use; it stays null until showGoogleMap first
	 * runs.
	 */
	private Object/*MapView*/ mapView;
	
	private org.osmdroid.views.MapView osmMapView;
	org.a.a.a.g mapsforgeView;
	MapOverlayController overlay;
	private int zoomFailures = 0;
	/**
	 * Which view is attached; each show method sets it, and every dispatching switch reads it.
	 */
	public MapType mapType = MapType.Google;
	
	/**
	 * Shows the chosen map before the overlay exists, so the show methods skip their overlay hooks
	 * here; defaultOsmTiles matters only for OSM. The overlay is built last and receives this
	 * manager with its view already set.
	 */
	public MapManager(TrackerCallbacks host, LinearLayout container, Drawable pointerDrawable, MapType type, org.osmdroid.tileprovider.tilesource.ITileSource defaultOsmTiles) {	
		mapType = type;
		this.host = host;
		this.container = container;
		switch (mapType) {
			case Google: showGoogleMap();break;
			case OSM: showOsmMap(defaultOsmTiles);break;
			case Mapsforge: showMapsforgeMap();break;
		}
		overlay = new MapOverlayController(this, host.getContext(), pointerDrawable, host);
	}
	/**
	 * Round-robin over the palette: the modulo wraps colorIndex, so with five colours the sixth
	 * call returns the first again.
	 */
	public int nextColor() {
		int result = colors[this.colorIndex];
		this.colorIndex = (this.colorIndex+1) % this.colors.length;
		return result;
	}
	public Object getMapView() {
		return this.mapView;
	}
	public org.osmdroid.views.MapView getOsmMapView() {
		return this.osmMapView; 
	}
	public org.a.a.a.g getMapsforgeView() {
		return this.mapsforgeView;
	}
	/**
	 * Creates the OSM view once and reuses it; a null tile source keeps the view's current one.
	 * Exceptions are logged and not rethrown.
	 */
	private void showOsmMap(org.osmdroid.tileprovider.tilesource.ITileSource defaultOsmTiles) {
		mapType = MapType.OSM;
		try {
			if (osmMapView == null) {
				osmMapView = new org.osmdroid.views.MapView(this.host.getContext(), 256);
				this.osmMapView.setClickable(true);
		        this.osmMapView.setBuiltInZoomControls(false);
			}
			if (defaultOsmTiles != null)
				osmMapView.setTileSource(defaultOsmTiles);
	        if (overlay != null) overlay.addOsmOverlay();     
			// Only one map widget is attached at a time; the old one is removed, but its object
			// stays cached in its field for reuse.
			container.removeAllViews();
			LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			container.addView(osmMapView, layoutParameters);
		}catch (Exception exc) {
			AppLogger.logError("osmmap init", exc);
		}
		
	}
	/**
	 * Creates the Google view once, taking the initial traffic setting from
	 * Configuration2.displayTraffic; unlike the other show methods it has no try/catch, so
	 * failures reach the caller.
	 */
	private void showGoogleMap() {
		mapType = MapType.Google;
		if (this.mapView == null) {
			this.mapView = new com.google.android.maps.MapView(this.host.getContext(), "YOUR_MAPS_API_KEY");
			((com.google.android.maps.MapView)this.mapView).setClickable(true);
			((com.google.android.maps.MapView)this.mapView).setBuiltInZoomControls(false);
			((com.google.android.maps.MapView)this.mapView).setTraffic(Configuration2.displayTraffic);
		}
		 if (overlay != null) overlay.addGoogleOverlay();     
		container.removeAllViews();
		container.addView(((com.google.android.maps.MapView)this.mapView));
	}
	private void showMapsforgeMap() {
		mapType = MapType.Mapsforge;
		try {
			// isNew limits the touch listener to one attachment per created view, added after the
			// overlay hook.
			boolean isNew = false;
			if (mapsforgeView == null) {
				mapsforgeView = new org.a.a.a.g(host.getContext());
				mapsforgeView.setClickable(true);
				mapsforgeView.setBuiltInZoomControls(false);
				mapsforgeView.setCenter(new org.a.b.b_2(0, 0));
				org.a.a.a.b.i mapGenerator = org.a.a.a.b.j.a(org.a.a.a.b.l.MAPNIK);
				mapsforgeView.setMapGenerator(mapGenerator);
				isNew = true;
			}
			if (overlay != null) overlay.addMapsforgeOverlay();
			if (isNew) mapsforgeView.setOnTouchListener(new MapTouchListener(this));
			container.removeAllViews();
			LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			container.addView(mapsforgeView, layoutParameters);						
		}catch (Exception exc) {
			AppLogger.logError("forgemap init", exc);
		}
	}
	
	/**
	 * Redraws the overlay, then invalidates the active view; for Mapsforge it first calls f on
	 * every overlay in the view's list. Android requires invalidate to be called on the UI thread.
	 */
	public void redraw() {
		overlay.redraw();
		switch (mapType) {
			case Google: ((com.google.android.maps.MapView) this.mapView).invalidate();break;
			case OSM: this.osmMapView.invalidate();break;
			case Mapsforge: {
				List overlays = mapsforgeView.getOverlays();
				for (int cnt=0; cnt<overlays.size(); cnt++) 
					((c)overlays.get(cnt)).f();
				mapsforgeView.invalidate();
				break;
			}
		}
	}
	/**
	 * Counterpart of redraw for other threads: postInvalidate queues the redraw, and
	 * overlay.redraw is not called here.
	 */
	public void redrawAsync() {
		switch (mapType) {
			case Google: ((com.google.android.maps.MapView) this.mapView).postInvalidate();break;
			case OSM: this.osmMapView.postInvalidate();break;
			case Mapsforge: {
				List overlays = mapsforgeView.getOverlays();
				for (int cnt=0; cnt<overlays.size(); cnt++) 
					((c)overlays.get(cnt)).f();
				mapsforgeView.postInvalidate();
				break;
			}
		}
	}
	public boolean isGoogleNormalView() {
		return this.mapType == MapType.Google && !((com.google.android.maps.MapView) this.mapView).isSatellite();
	}
	public boolean isGoogleSatelliteView() {
		return this.mapType == MapType.Google && ((com.google.android.maps.MapView) this.mapView).isSatellite();
	}
	public boolean isOsmView() {
		return this.mapType == MapType.OSM;
	}
	public boolean isMapsforgeView() {
		return this.mapType == MapType.Mapsforge;
	}
	public boolean isGoogleTrafficOn() {
		return (this.mapView != null && this.mapType == MapType.Google && ((com.google.android.maps.MapView) this.mapView).isTraffic());
	}
	/**
	 * Applies traffic only while a Google view is active; otherwise it shows a toast and changes
	 * nothing.
	 */
	public void setGoogleTraffic(boolean traffic) {
		boolean ok = (this.mapView != null && this.mapType == MapType.Google);
		if (ok) ((com.google.android.maps.MapView) this.mapView).setTraffic(traffic);
		else Toast.makeText(this.host.getContext(), "Please select a map provided by Google first", Toast.LENGTH_SHORT).show();
	}
	/**
	 * transfer is read before showGoogleMap changes mapType, so only a real switch copies
	 * position; toggling between normal and satellite on Google keeps the view as it is.
	 */
	public void useGoogleNormalView() {
		MapType oldtype = this.mapType;
		boolean transfer = this.mapType != MapType.Google;
		showGoogleMap();
		((com.google.android.maps.MapView) this.mapView).setSatellite(false);
		if (transfer) transferCenter(oldtype);
	}
	public void useGoogleSatelliteView() {
		MapType oldtype = this.mapType;
		boolean transfer = this.mapType != MapType.Google;
		showGoogleMap();
		((com.google.android.maps.MapView) this.mapView).setSatellite(true);
		if (transfer) transferCenter(oldtype);
	}
	/**
	 * Also changes tiles while OSM is already active, in which case no position is transferred.
	 */
	public void setOsmTileSource(org.osmdroid.tileprovider.tilesource.ITileSource source) {
		MapType oldtype = this.mapType;
		boolean transfer = this.mapType != MapType.OSM;
		showOsmMap(source);
		if (transfer) transferCenter(oldtype);		
	}
	public void useMapsforgeView() {	
		MapType oldtype = this.mapType;
		boolean transfer = this.mapType != MapType.Mapsforge;
		showMapsforgeMap();
		if (transfer) transferCenter(oldtype);		
	}
	public void addSearchResult(SearchResult result) {
		overlay.addSearchResults(new SearchResult[]{result});
	}
	/**
	 * Runs after the new view is attached: re-applies the track markers, calls refreshCurrent and
	 * restoreSearchResults on the overlay, then moves the new view to the old view's center and
	 * zoom.
	 */
	private void transferCenter(MapType oldtype) {
		if (trackList != null) {
			setTrackList(trackList);
			overlay.refreshCurrent();
			overlay.restoreSearchResults();
			
			//center map widgets on same location and zoom level as previous map (approximately)
			int zoom = 2;
			// Fallback used when the old view is missing: zoom 2 at latitude and longitude 0.
			// Google and OSM supply E6 integers (millionths of a degree), and the values pass to
			// the new view unchanged.
			int lat = 0;
			int lon = 0;
			if (oldtype == MapType.OSM && osmMapView != null) {
				GeoPoint center = (GeoPoint) osmMapView.getMapCenter();
				zoom = osmMapView.getZoomLevel();
				lat = center.getLatitudeE6();
				lon = center.getLongitudeE6();
			}
			if (oldtype == MapType.Google && mapView != null) {
				com.google.android.maps.GeoPoint center = ((com.google.android.maps.MapView) this.mapView).getMapCenter();
				zoom = ((com.google.android.maps.MapView) this.mapView).getZoomLevel();
				lat = center.getLatitudeE6();
				lon = center.getLongitudeE6();
			}
			if (oldtype == MapType.Mapsforge && mapsforgeView != null) {
				org.a.b.b_2 center = mapsforgeView.getMapPosition().a();
				zoom = mapsforgeView.getMapPosition().c();
				lat = center.a;
				lon = center.b;
			}
			//correct zoom levels of different providers
			if (oldtype == MapType.Google) zoom -=1;
			// With the subtraction above, Google levels count one higher than the others: OSM zoom
			// 12 becomes Google 13, and Google 13 becomes 12 on OSM or Mapsforge. Google to Google
			// never reaches here, since transfer needs a type change.
			if (this.mapType == MapType.Google) zoom +=1;
			if (this.mapType == MapType.Google) {
				((com.google.android.maps.MapView) this.mapView).getController().setZoom(zoom);
				((com.google.android.maps.MapView) this.mapView).getController().setCenter(new com.google.android.maps.GeoPoint(lat, lon));
			}
			else if (this.mapType == MapType.OSM) {
				osmMapView.getController().setZoom(zoom);
				osmMapView.getController().setCenter(new GeoPoint(lat, lon));
			}
			else if (this.mapType == MapType.Mapsforge) {
				mapsforgeView.getController().a(zoom);
				mapsforgeView.getController().a(new org.a.b.b_2(lat, lon));
			}
		}
		
	}
	/**
	 * Selects the first marker whose track username equals user.username, searching trackList and
	 * then any pendingSelection; with no match the selection is unchanged. Exceptions, such as a
	 * list item that is not a TrackMarker, are logged.
	 */
	public void showDetails(TrackedUser user) {
		//activate popup of user
		try {
			// Copies the list so adding pendingSelection leaves trackList untouched.
			ArrayList all = new ArrayList(this.trackList);
			if (overlay.mapState.pendingSelection != null)
				all.add(overlay.mapState.pendingSelection);
			if (all != null) {
				for (Iterator it = all.iterator();it.hasNext();) {
					TrackMarker marker = (TrackMarker)it.next();
					if (marker.track != null && marker.track.username != null && marker.track.username.equals(user.username)) {
						overlay.setSelected(marker);
						break;
					}
				}
			}
		}catch (Exception exc) {
			AppLogger.logError("showDetails", exc);
		}
	}
	
	public void followUser(TrackedUser user) {
		overlay.followTrack(user, true);
	}
	public void setOverlayIcon(Drawable followIcon) {
		overlay.setPointerDrawable(followIcon);
	}
	public LinkedList getTrackList() {
		return trackList;
	}
	public void setTrackList(LinkedList trackList) {
		this.trackList = trackList;
		overlay.setTrackMarkers(trackList);
	}
	public void updateLocation(Location location, boolean followFromServer, long time) {	
		overlay.onLocation(location, true, time);		
	}
	public void updateTrackHistory(LinkedList locations, long time) {
		overlay.processLocations(locations, time);
	}
	public void updateLocationWithTime(Location location, long time) {
		overlay.onLocationUpdate(location, time);		
	}
	
	/**
	 * Returns null if no OSM view or tile provider exists yet.
	 */
	public org.osmdroid.tileprovider.tilesource.ITileSource getTileSource() {
		org.osmdroid.tileprovider.tilesource.ITileSource result = null;
		if (osmMapView != null && osmMapView.getTileProvider() != null) 
			result = osmMapView.getTileProvider().getTileSource();
		return result;
	}	
	public void setZoomLevel(int level) {
		switch(this.mapType) {
			case Google: ((com.google.android.maps.MapView) this.mapView).getController().setZoom(level); break; 
			case Mapsforge: mapsforgeView.getController().a(level); break;
			case OSM: osmMapView.getController().setZoom(level); break;
		}
		
	}
	
	/**
	 * Returns whether the zoom succeeded. For OSM, ok compares levels before zooming, so at the
	 * maximum the controller is still called but the result is false and the toast appears.
	 */
	public boolean zoomIn() {
		boolean ok = false;
		switch(this.mapType) {
			case Google: ok = ((com.google.android.maps.MapView) this.mapView).getController().zoomIn(); break;
			case Mapsforge: ok = mapsforgeView.getController().a(); break;
			case OSM: ok = osmMapView.getMaxZoomLevel() > osmMapView.getZoomLevel(); osmMapView.getController().zoomIn(); break;
			default: ok = true;
		}
		// zoomIn and zoomOut share zoomFailures. A toast appears only on the first failure in a
		// row, and any success resets the count.
		if (ok) zoomFailures = 0;
		else {
			zoomFailures = zoomFailures+1;
			if (zoomFailures == 1) 
				Toast.makeText(this.host.getContext(), "Maximum zoom level reached", Toast.LENGTH_SHORT).show();
		}
		return ok;
	}
	/**
	 * Mirrors zoomIn with the minimum level and returns nothing.
	 */
	public void zoomOut() {
		boolean ok = false;
		switch(this.mapType) {
			case Google: ok = ((com.google.android.maps.MapView) this.mapView).getController().zoomOut(); break; 
			case Mapsforge: ok = mapsforgeView.getController().b(); break;
			case OSM: ok = osmMapView.getMinZoomLevel() < osmMapView.getZoomLevel(); osmMapView.getController().zoomOut(); break;
			default: ok = true;
		}
		if (ok) zoomFailures = 0;
		else {
			zoomFailures = zoomFailures+1;
			if (zoomFailures == 1) 
				Toast.makeText(this.host.getContext(), "Minimum zoom level reached", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void animateToCenter(int lat, int lon) {
		// Clearing followLabel stops auto-follow from moving the map back. The toast appears only
		// if following was active. Only Google animates the move.
		if (this.overlay.mapState.followLabel != null) {
			//disable followmode
			Toast.makeText(this.host.getContext(), "Auto-follow mode deactivated.", Toast.LENGTH_SHORT).show();
		}
		overlay.mapState.followLabel = null;
		switch (mapType) {
			case Google:((com.google.android.maps.MapView)mapView).getController().animateTo(new com.google.android.maps.GeoPoint(lat,lon));break;
			case OSM: osmMapView.getController().animateTo(new GeoPoint(lat,lon));break;
			case Mapsforge: mapsforgeView.getController().a(new org.a.b.b_2(lat,lon));break;
		}
	}
	public void reloadSettings() {
		this.overlay.clearOverlays();
	}
	
	/**
	 * Calls e on the Mapsforge view and drops it, so the next showMapsforgeMap builds a new view
	 * with a new touch listener.
	 */
	protected void releaseMapsforge() {
		if (mapsforgeView != null) {
			this.mapsforgeView.e();
			mapsforgeView = null;
		}
	}
	
	
	public void setPrivateRegionBounds(List items) {
		this.overlay.setBounds(items);
	}
	public List drainPrivateRegionBounds() {
		return this.overlay.drainBounds();
	}
	public void setRegionInverse(boolean inverse) {
		// Sets the inverse flag of the region being recorded or shown.
		this.overlay.setRegionInverse(inverse);
	}
	public void setNickname(String nickname) {
		this.overlay.setNickname(nickname);
	}
	public void refreshUserInfo(String username) {
		this.overlay.setFollowName(Configuration2.getUsername());
	}
}
