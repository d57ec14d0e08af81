package com.telriria.RealtimeTracker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Controls the map overlays (Google, OSM and Mapsforge variants) for the active map type.
 */
public class MapOverlayController {
	/** Shared mutable state for the current overlay view. */
	public OverlayState mapState;
	/** Marker overlay for Google Maps. */
	GoogleMapOverlay googleOverlay;
	/** Marker overlay for OpenStreetMap. */
	OsmMapOverlay osmOverlay;
	/** Marker overlay for Mapsforge. */
	MapsforgeMapOverlay mapsforgeOverlay;
	/** Google search result overlay, or null when not present. */
	GoogleSearchOverlay googleSearchLayer;
	/** OSM search result overlay, or null when not present. */
	OsmSearchOverlay osmSearchLayer;
	/** Mapsforge search result overlay, or null when not present. */
	MapsforgeSearchOverlay mapsforgeSearchLayer;
	/** Owning map manager that drives redraws. */
	MapManager host;
	Context context;
	/** Screen density used when scaling overlay geometry. */
	public final float density;
	/**
	 * Time of the last fix added to the history. 0 means none yet. processLocations skips fixes
	 * that are not newer.
	 */
	private long lastFixTime = 0L;

	/**
	 * Creates the overlay controller and attaches the overlay type for the map manager's current map type.
	 * @param manager The map manager that owns the overlays.
	 * @param context The Android context.
	 * @param marker Marker drawable stored in the overlay state.
	 * @param listener Callbacks notified when location details are shown or closed.
	 */
	public MapOverlayController(MapManager manager, android.content.Context context, Drawable marker, TrackerCallbacks listener) {
		host = manager;
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
		mapState = new OverlayState();
		mapState.eventListener = listener;
		mapState.markerDrawable = marker;
		// OverlayState leaves currentTrack null, and later methods dereference it, so it must be
		// created here.
		mapState.currentTrack = new TrackedUser();
		mapState.currentTrack.username = Configuration2.getUsername();
		mapState.currentTrack.nickname = Configuration2.getUsername();
		// Adding 0.5 before truncating rounds to the nearest pixel: density 2.625 gives 36.75 +
		// 0.5 = 37.25, which becomes 37.
		mapState.textSize = (int)(14.0F * density + 0.5F);
		mapState.whitePaint.setColor(Color.parseColor("#FFFFFF"));
		// Eight-digit colours carry the alpha byte first, so these paints are translucent.
		mapState.accentPaint.setColor(Color.parseColor("#AAFF7D00"));
		mapState.textPaint.setAntiAlias(true);
		mapState.textPaint.setTextAlign(Paint.Align.LEFT);
		mapState.textPaint.setTextSize(mapState.textSize);
		mapState.labelPaint.setAntiAlias(true);
		mapState.labelPaint.setTextAlign(Paint.Align.LEFT);
		mapState.labelPaint.setTextSize(mapState.textSize);
		mapState.redFillPaint.setColor(Color.parseColor("#44FF0000"));
		mapState.redOverlayPaint.setColor(Color.parseColor("#55FF0000"));
		mapState.redTextPaint.setAntiAlias(true);
		mapState.redTextPaint.setTextAlign(Paint.Align.LEFT);
		mapState.redTextPaint.setTextSize(mapState.textSize);
		mapState.redTextPaint.setColor(Color.parseColor("#FF0000"));
		mapState.greenTextPaint.setAntiAlias(true);
		mapState.greenTextPaint.setTextAlign(Paint.Align.LEFT);
		mapState.greenTextPaint.setTextSize(mapState.textSize);
		mapState.greenTextPaint.setColor(Color.parseColor("#007700"));
		mapState.strokePaint.setAntiAlias(true);
		mapState.strokePaint.setColor(Color.parseColor("#992222FF"));
		mapState.strokePaint.setStrokeWidth(3.0F * density);
		mapState.strokePaint.setStyle(Paint.Style.STROKE);
		mapState.strokePaint.setStrokeJoin(Paint.Join.ROUND);
		mapState.strokePaint.setStrokeCap(Paint.Cap.BUTT);
		mapState.gridPaint.setAntiAlias(true);
		mapState.gridPaint.setColor(Color.parseColor("#dddddd"));
		mapState.gridPaint.setStrokeWidth(1.5F * density);
		mapState.gridPaint.setStyle(Paint.Style.STROKE);
		// Up to four decimals, for example 48.13712 becomes "48.1371". The separator is forced to
		// '.' so output does not depend on the device locale.
		mapState.coordFormat = new DecimalFormat("###.####");
		DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
		formatSymbols.setDecimalSeparator('.');
		mapState.coordFormat.setDecimalFormatSymbols(formatSymbols);
		mapState.arrowUpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_green_up);
		mapState.arrowDownBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_red_down);
		// Only the marker overlay for the current map type is created. The other two stay null,
		// and a type not listed attaches none.
		switch(host.mapType) {
			case Google:
				addGoogleOverlay();
				break;
			case OSM:
				addOsmOverlay();
				break;
			case Mapsforge:
				addMapsforgeOverlay();
		}

	}

	/** Creates and attaches the Google marker overlay when not already present. */
	public void addGoogleOverlay() {
		// The null check keeps repeated calls from adding the same overlay to the map twice.
		if (googleOverlay == null) {
			googleOverlay = new GoogleMapOverlay((MapView)host.getMapView(), mapState);
			((MapView)host.getMapView()).getOverlays().add(googleOverlay);
		}

	}

	/** Creates and attaches the OSM marker overlay when not already present. */
	public void addOsmOverlay() {
		if (osmOverlay == null) {
			osmOverlay = new OsmMapOverlay(host.getOsmMapView(), mapState);
			host.getOsmMapView().getOverlays().add(osmOverlay);
		}

	}

	/** Creates and attaches the Mapsforge marker overlay when not already present. */
	public void addMapsforgeOverlay() {
		if (mapsforgeOverlay == null) {
			mapsforgeOverlay = new MapsforgeMapOverlay(host.getMapsforgeView(), mapState);
			host.getMapsforgeView().getOverlays().add(mapsforgeOverlay);
		}

	}

	/**
	 * Registers the given search results, attaches the matching search overlay if needed and rebuilds its items.
	 * @param results New search results to render.
	 */
	public void addSearchResults(SearchResult... results) {
		// Results are appended without checking for duplicates. restoreSearchResults relies on this list
		// being the only store.
		mapState.searchResults.addAll(Arrays.asList(results));
		switch(host.mapType) {
			case Google:
				if (googleSearchLayer == null) {
					googleSearchLayer = new GoogleSearchOverlay(context, (MapView)host.getMapView(), mapState);
					((MapView)host.getMapView()).getOverlays().add(googleSearchLayer);
				}

				googleSearchLayer.rebuildItems();
				break;
			case OSM:
				if (osmSearchLayer == null) {
					osmSearchLayer = new OsmSearchOverlay(context, host.getOsmMapView(), mapState);
					host.getOsmMapView().getOverlays().add(osmSearchLayer);
				}

				osmSearchLayer.rebuildItems();
				break;
			case Mapsforge:
				if (mapsforgeSearchLayer == null) {
					mapsforgeSearchLayer = new MapsforgeSearchOverlay(context, host.getMapsforgeView(), mapState);
					host.getMapsforgeView().getOverlays().add(mapsforgeSearchLayer);
				}

				mapsforgeSearchLayer.rebuildItems();
		}

	}

	/** Removes all search result layers from the active map and clears tracked marker references. */
	public void clearOverlays() {
		// The layers are set to null so the next addSearchResults creates and attaches fresh ones.
		mapState.trackedItems.clear();
		mapState.searchResults.clear();

		if(googleSearchLayer != null) {
			((MapView)host.getMapView()).getOverlays().remove(googleSearchLayer);
			googleSearchLayer = null;
		}

		if (osmSearchLayer != null) {
			host.getOsmMapView().getOverlays().remove(osmSearchLayer);
			osmSearchLayer = null;
		}

		if (mapsforgeSearchLayer != null) {
			host.getMapsforgeView().getOverlays().remove(mapsforgeSearchLayer);
			mapsforgeSearchLayer = null;
		}

	}

	/**
	 * Sets the username of the local user's track; announces auto-follow mode when none was set before.
	 * @param name The username.
	 */
	public void setFollowName(String name) {
		// The toast and label change happen only when no username was set before. The constructor
		// already sets one, so this fires only if that value was null.
		if (mapState.currentTrack.username == null) {
			Toast.makeText(context, "Auto-follow mode activated.", Toast.LENGTH_SHORT).show();
			mapState.followLabel = name;
		}

		mapState.currentTrack.username = name;
	}

	/**
	 * Sets the nickname of the local user's track.
	 * @param nickname The nickname.
	 */
	public void setNickname(String nickname) {
		mapState.currentTrack.nickname = nickname;
	}

	/**
	 * Passes the drawable to the active map's marker overlay.
	 * @param drawable Drawable used for the local user's pin.
	 */
	public void setPointerDrawable(Drawable drawable) {

		// Only the active type's overlay exists. Calling this before the matching add method
		// throws on null.
		switch(this.host.mapType) {
			case Google:
				googleOverlay.setMarker(drawable);
				break;
			case OSM:
				osmOverlay.setSelfIcon(drawable);
				break;
			case Mapsforge:
				mapsforgeOverlay.setMyLocationIcon(drawable);

		}

	}

	/**
	 * Rebuilds the active overlay's marker list from the given tracked entries.
	 * @param tracked Current tracked marker entries.
	 */
	public void setTrackMarkers(final LinkedList tracked) {
		switch(this.host.mapType) {
			case Google:
				LinkedList<MarkerOverlayItem> items = new LinkedList();
				for (final Object o : tracked) {
					TrackMarker tracker = (TrackMarker)o;
					GeoPoint point;
					// A track without a position is placed at 0,0 so every entry still gets an
					// item.
					if (tracker.track.lastPoint != null) {
						point = tracker.track.lastPoint.gmsGeoPoint;
					} else {
						point = new GeoPoint(0, 0);
					}

					MarkerOverlayItem item = new MarkerOverlayItem(point, "", "", tracker);
					items.add(item);
					// The tracker keeps a reference to its item for later updates.
					tracker.overlayItem = item;
					if (tracker.icon != null) {
						item.setMarker(tracker.icon);
					}
				}

				googleOverlay.setItems(items);
				break;
			case OSM:
				LinkedList<OsmMarkerItem> oitems = new LinkedList();
				for (final Object o : tracked) {
					TrackMarker tracker = (TrackMarker)o;
					org.osmdroid.util.GeoPoint point = tracker.track.lastPoint != null ? tracker.track.lastPoint.geoPoint : new org.osmdroid.util.GeoPoint(0, 0);
					oitems.add(tracker.osmItem = new OsmMarkerItem(point, "", "", tracker));
					if (tracker.icon != null) {
						OsmMarkerItem.applyAnchor(tracker.osmItem, tracker.icon);
					}
				}

				osmOverlay.setItems(oitems);
				break;
			case Mapsforge:
				LinkedList<AltMarkerItem> maitems = new LinkedList();
				for (final Object o : tracked) {
					TrackMarker tracker = (TrackMarker)o;
					org.a.b.b_2 pos;
					if (tracker.track.lastPoint != null) {
						pos = tracker.track.lastPoint.location;
					} else {
						pos = new org.a.b.b_2(0, 0);
					}
					maitems.add(tracker.altItem = new AltMarkerItem(pos, "", "", tracker));
					if (tracker.icon != null) {
						tracker.altItem.a(tracker.icon);
					}
				}

				mapsforgeOverlay.setItems(maitems);
		}

	}

	/**
	 * Applies a location fix to the local user's track. GPS fixes are added to the track history;
	 * when {@code recenter} is set the fix becomes the current position and is pushed to the active overlay.
	 * A non-GPS fix is ignored while a recent GPS fix is the current position.
	 * @param location Location fix to process.
	 * @param recenter Whether the fix becomes the current position.
	 * @param now Current time in milliseconds, stored with the current position.
	 */
	public void onLocation(Location location, boolean recenter, long now) {
		String provider = location.getProvider();
		boolean isGps = provider != null && provider.equals(LocationManager.GPS_PROVIDER);
		// A fix is ignored only when recenter is set, it is not GPS, and the current position is a
		// GPS fix younger than dataRefreshIntervalMs. Every other fix is processed.
		if (!recenter || isGps || mapState.currentTrack.lastPoint == null || !mapState.currentTrack.lastPoint.sent || now - mapState.currentTrack.lastPointReceivedAt >= Configuration2.dataRefreshIntervalMs) {
			TrackPoint profile = new TrackPoint();
			if (location.hasAccuracy()) {
				profile.accuracy = location.getAccuracy();
			}

			if (location.hasAltitude()) {
				profile.altitude = location.getAltitude();
			}

			if (location.hasSpeed()) {
				profile.speed = location.getSpeed();
			}

			if (location.hasBearing()) {
				profile.bearing = location.getBearing();
			}

			profile.provider = provider;
			// Only GPS fixes count as sent. This gates history insertion below and the age check
			// above.
			profile.sent = isGps;
			profile.longitude = location.getLongitude();
			profile.latitude = location.getLatitude();
			if (Configuration2.googleMapsSupported) {
				// Coordinates are stored as truncated microdegrees: 48.1371549 becomes 48137154.
				profile.gmsGeoPoint = new GeoPoint((int)(location.getLatitude() * 1000000.0D), (int)(location.getLongitude() * 1000000.0D));
			}

			profile.geoPoint = new org.osmdroid.util.GeoPoint((int)(location.getLatitude() * 1000000.0D), (int)(location.getLongitude() * 1000000.0D));
			profile.location = new org.a.b.b_2((int)(location.getLatitude() * 1000000.0D), (int)(location.getLongitude() * 1000000.0D));
			profile.sendTime = location.getTime();
			profile.serverTime = location.getTime();
			// -1 marks a gap that was not computed. The replace check needs both gaps to be
			// positive.
			long lastGap = -1L;
			long preGap = -1L;

			if (recenter && mapState.currentTrack.trackPoints.size() > 0) {
				// The gap is measured in fix time (ms) against the newest history point.
				lastGap = profile.serverTime - mapState.currentTrack.trackPoints.getLast().serverTime;
			}

			if (recenter && isGps) {
				if (mapState.currentTrack.trackPoints.size() > 1) {
					// The gap is measured against the second-newest point, so replacing needs at
					// least two points in the history.
					preGap = profile.serverTime - mapState.currentTrack.trackPoints.get(mapState.currentTrack.trackPoints.size() - 2).serverTime;
				}

				// Replace the last history point when the fixes arrive in quick succession.
				if (lastGap > 0L && preGap > 0L && lastGap < Configuration2.replaceLastMaxGapMs && preGap < Configuration2.replaceLastMaxSpanMs) {
					mapState.currentTrack.trackPoints.removeLast();
				}
			}

			// Only GPS fixes enter the history. It holds at most Configuration2.maxHistoryPoints
			// entries, and the oldest is dropped first.
			if (profile.sent) {
				mapState.currentTrack.trackPoints.add(profile);
				if (mapState.currentTrack.trackPoints.size() > Configuration2.maxHistoryPoints) {
					mapState.currentTrack.trackPoints.removeFirst();
				}

				lastFixTime = location.getTime();
			}

			// Without recenter, a fix only updates the history and never moves the current
			// position.
			if (recenter) {
				mapState.currentTrack.lastPoint = profile;
				mapState.currentTrack.lastPointReceivedAt = now;
				switch(this.host.mapType) {
					case Google:
						googleOverlay.setMyLocation(profile);
						break;
					case OSM:
						osmOverlay.updateSelfItem(profile);
						break;
					case Mapsforge:
						mapsforgeOverlay.updateMyLocation(profile);
				}
			}
		}

	}

	/**
	 * Re-pushes the current location of the local user to the active overlay.
	 */
	public void refreshCurrent() {
		if (mapState.currentTrack.lastPoint != null) {
			switch(this.host.mapType) {
				case Google:
					googleOverlay.setMyLocation(mapState.currentTrack.lastPoint);
					break;
				case OSM:
					osmOverlay.updateSelfItem(mapState.currentTrack.lastPoint);
					break;
				case Mapsforge:
					mapsforgeOverlay.updateMyLocation(mapState.currentTrack.lastPoint);
			}
		}

	}

	/** Re-adds all registered search results, rebuilding the active search overlay. */
	public void restoreSearchResults() {
		// The list is copied before clearing because addSearchResults appends to the same list it was
		// cleared from.
		List results = new ArrayList(mapState.searchResults);
		mapState.searchResults.clear();
		addSearchResults((SearchResult[])results.toArray(new SearchResult[0]));
	}

	/**
	 * Applies a batch of locations, starting with the first fix newer than the last recorded GPS fix.
	 * @param locations The locations to apply.
	 * @param now Current time in milliseconds, passed on to {@link #onLocation}.
	 */
	public void processLocations(LinkedList locations, long now) {
		boolean processed = false;
		// Fixes before the first one newer than lastFixTime are skipped. After that, every fix is
		// applied, even an older one, so the list should be in time order.
		for (final Object item : locations) {
			Location location = (Location)item;
			if(processed) {
				onLocation(location, true, now);
			} else if(location.getTime() > lastFixTime) {
				onLocation(location, true, now);
				processed = true;
			}

		}

	}

	/**
	 * Formats an age in seconds as a human-readable "x hour(s) ... ago" string.
	 * @param seconds Age in seconds.
	 * @param abbreviate Whether to use a compact format.
	 * @return The formatted age string.
	 */
	public static String formatAge(long seconds, boolean abbreviate) {
		seconds = Math.round(seconds);
		String agoText = "";
		// 3725 s gives 1 hour, 2 min, 5 sec. Full form: "1 hour 2 min ago". Abbreviated: "1 hour
		// ago". 45 s gives "45 sec ago", or "< 1 min ago" abbreviated. Any day count shows days
		// only.
		int days = (int)Math.floor(seconds / 86400L);
		seconds -= days * 86400;
		int hours = (int)Math.floor(seconds / 3600L);
		seconds -= hours * 3600;
		int minutes = (int)Math.floor(seconds / 60L);
		seconds -= minutes * 60;
		if (days > 0) {
			agoText = agoText + days + " day";
			if (days > 1) {
				agoText = agoText + "s";
			}

			agoText = agoText + " ";
		} else {
			if (hours > 0) {
				agoText = agoText + hours + " hour";
				if (hours > 1) {
					agoText = agoText + "s";
				}

				agoText = agoText + " ";
			}

			// Minutes appear in the abbreviated form only below one hour. Seconds appear only in
			// the full form below one hour.
			if (!abbreviate || hours == 0) {
				if (hours > 0 || minutes > 0) {
					agoText = agoText + minutes + " " + "min" + " ";
				} else if (abbreviate) {
					agoText = agoText + "< 1 min" + " ";
				}
			}

			if (!abbreviate && hours == 0) {
				agoText = agoText + seconds + " sec ";
			}
		}

		if (agoText.length() > 0) {
			agoText = agoText + "ago";
		}

		return agoText;
	}

	/**
	 * Updates the local user's track from a device location that has an accuracy.
	 * @param location The latest self location.
	 * @param time Current time in milliseconds.
	 */
	public void onLocationUpdate(Location location, long time) {
		// A null location or one without accuracy is ignored.
		if (location != null && location.hasAccuracy()) {
			onLocation(location, true, time);
		}

	}

	/**
	 * Centres the map on the given track, or the local user's current track when none is given.
	 * @param track The track to follow, or null to follow the local user.
	 * @param showToast Whether to show a toast when the location is unknown.
	 */
	public void followTrack(TrackedUser track, boolean showToast) {
		boolean found = false;
		// A null track means follow the local user.
		if (track == null) {
			track = mapState.currentTrack;
		}

		if (track != null) {
			// This toast is shown before knowing whether centring worked, so the "unknown" toast
			// can follow it.
			Toast.makeText(context, "Auto-follow mode activated.", Toast.LENGTH_SHORT).show();
			mapState.followLabel = track.username;
			// lastX/lastY of -1 mean no previous position, matching the OverlayState defaults.
			mapState.frameCount = 0;
			mapState.lastX = -1.0F;
			mapState.lastY = -1.0F;
			switch(host.mapType) {
				case Google:
					found = this.googleOverlay.centerOnFriend(track);
					break;
				case OSM:
					found = osmOverlay.centerOnItem(track);
					break;
				case Mapsforge:
					found = mapsforgeOverlay.focusOnFriend(track);
			}
		}

		if (!found && showToast) {
			Toast.makeText(context, "Current location unknown.", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Sets the bounds shown on the map from the first entry of the list, marks them dirty and redraws.
	 * @param bounds List of geo bounds; only the first entry is used.
	 */
	public void setBounds(List bounds) {
		// All four corners are set to the same value so that, when the list is empty, drainBounds
		// returns no bounds.
		mapState.boundsLat1 = Long.MIN_VALUE;
		mapState.boundsLon1 = Long.MIN_VALUE;
		mapState.boundsLat2 = Long.MIN_VALUE;
		mapState.boundsLon2 = Long.MIN_VALUE;
		mapState.boundsInverse = false;
		if (bounds.size() > 0) {
			GeoBounds region = (GeoBounds)bounds.get(0);
			mapState.boundsLat1 = region.getSwLat();
			mapState.boundsLon1 = region.getSwLon();
			mapState.boundsLat2 = region.getNeLat();
			mapState.boundsLon2 = region.getNeLon();
			// The inverse flag of the first bounds drives boundsInverse.
			mapState.boundsInverse = region.isInverse();
		}

		// drainBounds clears this flag.
		mapState.editingBounds = true;
		mapState.refresher.markDirty();
		host.redraw();
	}

	/**
	 * Sets the inverse flag of the bounds and triggers a redraw.
	 * @param inverse The new flag value.
	 */
	public void setRegionInverse(boolean inverse) {
		mapState.boundsInverse = inverse;
		mapState.refresher.markDirty();
		host.redraw();
	}

	/**
	 * Returns and clears the bounds currently set on the overlay.
	 * @return List containing the bounds, or an empty list.
	 */
	public List drainBounds() {
		mapState.editingBounds = false;
		List bounds = new ArrayList();
		// Bounds are returned only when the corners differ. Equal corners, including the reset
		// values, yield an empty list.
		if (mapState.boundsLat1 != mapState.boundsLat2 || mapState.boundsLon1 != mapState.boundsLon2) {
			GeoBounds b = new GeoBounds();
			b.setSwLat(mapState.boundsLat1);
			b.setNeLat(mapState.boundsLat2);
			b.setSwLon(mapState.boundsLon1);
			b.setNeLon(mapState.boundsLon2);
			b.setInverse(mapState.boundsInverse);
			bounds.add(b);
		}

		// Resetting all corners to equal values makes a second drain return an empty list.
		mapState.boundsLat1 = Double.MIN_VALUE;
		mapState.boundsLon1 = Double.MIN_VALUE;
		mapState.boundsLat2 = Double.MIN_VALUE;
		mapState.boundsLon2 = Double.MIN_VALUE;
		mapState.refresher.markDirty();
		host.redraw();
		return bounds;
	}

	/** Marks the overlay state dirty. */
	public void redraw() {
		mapState.refresher.markDirty();
	}

	/**
	 * Selects the given tracker entry, or clears the selection, and redraws the map.
	 * @param item The tracker entry to select, or null to clear the selection.
	 */
	public void setSelected(TrackMarker item) {
		// showDetails compares with the previous selection before replacing it.
		mapState.showDetails(item);
		host.redraw();
	}
}
