/*
 * Drives the map tab end to end under Robolectric: each test signs in, builds MainActivity, pulls
 * out the embedded map activity and feeds it GPS fixes, touches, menu picks and activity results.
 * Friend positions come from the test server through the started tracking service. The tests check
 * the outcome by drawing the map view off screen and reading the overlay's queued canvas items, or
 * through the map manager's engine state. Static configuration and geocoder places are shared by
 * all tests, so the after-hook puts them back each time.
 */
package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.telriria.RealtimeTracker.overlay.CircleItem;
import com.telriria.RealtimeTracker.overlay.CanvasItem;
import com.telriria.RealtimeTracker.overlay.PathItem;
import com.telriria.RealtimeTracker.overlay.RoundRectItem;
import com.telriria.RealtimeTracker.overlay.TextItem;

/** The Map tab: GenericMapActivity inside MainActivity, its map engines and overlays. */
@Config(shadows = MapActivityTest.PlaceGeocoder.class)
public class MapActivityTest extends AppTest {
	/**
	 * Set by openMap; tests that reach the host activity, for tabs, window flags or new intents,
	 * need openMap to have run first.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * The map activity hosted inside MainActivity, looked up after setup; every helper below reads
	 * it, so openMap must run before them.
	 */
	private GenericMapActivity map;

	/** Geocoder with fixed places (Robolectric's own answers only the listener form). */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Shared, static answer list for every lookup; the map search sees whatever a test put
		 * here, and it is cleared after each test.
		 */
		static List<Address> places = new ArrayList<Address>();

		/**
		 * Ignores both the query and the limit and returns the shared list itself, so an empty
		 * list makes every search come back with nothing.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			return places;
		}
	}

	/**
	 * Static fields keep their values beyond one test, so the tracking flag, chosen map engine,
	 * stored regions, picked search place and geocoder answers are put back after each test.
	 */
	@After
	public void resetStatics() {
		TrackingService.running = false;
		Configuration2.selectedMap = 0;
		Configuration2.setPrivateRegions(new ArrayList<GeoBounds>());
		SearchActivity.selectedLocation = null;
		PlaceGeocoder.places.clear();
	}

	/** MainActivity with the Map tab, signed in as alice. */
	private GenericMapActivity openMap() {
		// Skips signing in again when the stored user already matches, so a caller that signed in
		// first keeps its session.
		if (!"alice".equals(Configuration2.getUsername())) {
			signIn("alice", "secret");
		}
		// Persists the configuration before the activity is built, so the activity starts from the
		// saved settings.
		Configuration2.savePreferences();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// The map is a child activity, so it is fetched from the host's local activity manager by
		// its id "map" rather than created directly.
		map = (GenericMapActivity) main.get().getLocalActivityManager().getActivity("map");
		return map;
	}

	/** bob, alice's friend, with a two-point track; the map fetches it through the started service. */
	private TrackMarker openMapWithFriend() throws Exception {
		signIn("alice", "secret");
		server.addUser("bob", "pw");
		server.addFriendship("alice", "bob", true);
		// The friend's two fixes are 59 s apart (now minus 60000 ms and now minus 1000 ms), which
		// gives a two-point track whose latest point is 48.12.
		long t = System.currentTimeMillis();
		server.addPosition("bob", 48.10, 11.50, 40, "gps", t - 60000);
		server.addPosition("bob", 48.12, 11.55, 40, "gps", t - 1000);
		openMap();
		startService();
		// Friend tracks arrive asynchronously over the network, so this polls for up to 10 s until
		// exactly one track is present.
		assertTrue(waitFor(10000, () -> map.mapManager.getTrackList().size() == 1));
		return (TrackMarker) map.mapManager.getTrackList().get(0);
	}

	/** Starts the tracking service the map asked for, as Android does. */
	private void startService() {
		// Takes the service intent the map queued and runs create and onStartCommand on it, with
		// flags 0 and start id 1, because Robolectric records started services but does not run
		// them.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(TrackingService.class, intent).create().startCommand(0, 1);
	}

	/** Own GPS fix as the tracking service hands it to the map. */
	private void ownFix(double lat, double lon, long time) {
		// The fix bypasses the location provider and goes straight to the map's update callback,
		// with a fixed 25 m accuracy.
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(25);
		l.setTime(time);
		map.onLocationUpdate(l, SystemClock.elapsedRealtime());
		// Runs the work the callback posted to the main looper, so the marker and track are up to
		// date before the test checks them.
		idle();
	}

	/**
	 * Only one engine view is active at a time; OSM is checked first, then Mapsforge, and the
	 * Google view is the fallback.
	 */
	private View mapView() {
		return (View) (map.mapManager.isOsmView() ? map.mapManager.getOsmMapView()
				: map.mapManager.isMapsforgeView() ? map.mapManager.getMapsforgeView() : map.mapManager.getMapView());
	}

	/** Draws the map as the screen does; returns what the overlays queued (both lists). */
	private List<CanvasItem> drawn() {
		View view = mapView();
		// The view has no size until measured and laid out, so it is forced to exactly 480 by 640
		// px; touch coordinates in the tests use the same frame.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 640);
		view.draw(new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
		// Drawing fills the refresher's private base and overlay item lists, so they are read by
		// reflection and copied into one new list that later draws do not change.
		Object refresher = map.mapManager.overlay.mapState.refresher;
		List<CanvasItem> all = new ArrayList<CanvasItem>(ReflectionHelpers.<List<CanvasItem>>getField(refresher, "baseItems"));
		all.addAll(ReflectionHelpers.<List<CanvasItem>>getField(refresher, "overlayItems"));
		return all;
	}

	private static long count(List<CanvasItem> items, Class<?> type, long owner) {
		// Counts items of one drawing type that belong to one user id, which is how the tests tell
		// the own track from a friend's.
		return items.stream().filter(i -> type.isInstance(i) && i.ownerId == owner).count();
	}

	/**
	 * Collects the text of every TextItem, read through its field, so tests can look for labels
	 * such as detail lines or region captions.
	 */
	private static List<String> texts(List<CanvasItem> items) {
		List<String> texts = new ArrayList<String>();
		for (CanvasItem i : items) {
			if (i instanceof TextItem) {
				texts.add(ReflectionHelpers.<String>getField(i, "text"));
			}
		}
		return texts;
	}

	/**
	 * Valid only while a Google mode is active; the cast fails after switching to OSM or
	 * Mapsforge.
	 */
	private com.google.android.maps.MapView google() {
		return (com.google.android.maps.MapView) map.mapManager.getMapView();
	}

	/**
	 * Screen pixel of a point under the Google projection; it is only meaningful after drawn() has
	 * laid out the view.
	 */
	private Point pixelOf(com.google.android.maps.GeoPoint p) {
		return google().getProjection().toPixels(p, null);
	}

	/**
	 * Each event gets the current uptime as both down and event time with no meta state, and goes
	 * straight to the active engine view.
	 */
	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		mapView().dispatchTouchEvent(e);
	}

	/**
	 * Presses, then advances the main looper by 1000 ms, longer than the platform's long-press
	 * timeout, without lifting; the caller sends the matching move or up.
	 */
	private void longPress(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/**
	 * Clicks an options menu item and returns the most recent alert dialog, which is the one that
	 * item opened.
	 */
	private AlertDialog menuDialog(int menuItem) {
		shadowOf(map).clickMenuItem(menuItem);
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks a row through the list view itself, with the position also used as the id, so the
	 * dialog's item listener runs and can stay open for more picks.
	 */
	private static void pick(AlertDialog dialog, int position) {
		ListView list = dialog.getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	@Test
	public void showsFriendsAndOwnPositionsTracksAndAccuracyCircles() throws Exception {
		TrackMarker bob = openMapWithFriend();
		assertEquals("bob", bob.track.username);
		long t = System.currentTimeMillis();
		// Two own fixes 5 s apart give the own track two points, ending at 48.14.
		ownFix(48.13, 11.57, t - 5000);
		ownFix(48.14, 11.58, t);
		map.mapManager.followUser(bob.track);
		List<CanvasItem> items = drawn();
		long me = map.mapManager.overlay.mapState.currentTrack.userId;
		// Each user with a two-point track gets two circles and one path: the friend here, the
		// signed-in user below.
		assertEquals(2, count(items, CircleItem.class, bob.track.userId));
		assertEquals(1, count(items, PathItem.class, bob.track.userId));
		assertEquals(2, count(items, CircleItem.class, me));
		assertEquals(1, count(items, PathItem.class, me));
		GoogleMapOverlay overlay = map.mapManager.overlay.googleOverlay;
		// Latitude is kept in microdegrees, so 48.14 reads as 48140000.
		assertEquals(48140000, overlay.myLocationItem.getPoint().getLatitudeE6());
		assertEquals(2, overlay.size());
	}

	@Test
	public void zoomButtonsMyLocationAndFullscreen() {
		openMap();
		ownFix(48.14, 11.58, System.currentTimeMillis());
		int zoom = google().getZoomLevel();
		// One zoom-in gives zoom + 1; two zoom-outs after it give zoom - 1.
		map.findViewById(R.id.buttonZoomIn).performClick();
		assertEquals(zoom + 1, google().getZoomLevel());
		map.findViewById(R.id.buttonZoomOut).performClick();
		map.findViewById(R.id.buttonZoomOut).performClick();
		assertEquals(zoom - 1, google().getZoomLevel());
		// Clears following first so the my-location button has to set it.
		map.mapManager.overlay.mapState.followLabel = null;
		map.findViewById(R.id.buttonMyLocation).performClick();
		idle();
		assertEquals("alice", map.mapManager.overlay.mapState.followLabel);
		assertEquals(48140000, google().getMapCenter().getLatitudeE6());
		View tabs = main.get().getTabHost().getTabWidget();
		int flags = main.get().getWindow().getAttributes().flags;
		// The fade button cycles through three states: tabs hidden without fullscreen, then the
		// fullscreen flag set, then tabs visible again with the flag cleared.
		map.findViewById(R.id.buttonFade).performClick();
		assertEquals(View.GONE, tabs.getVisibility());
		assertEquals(0, main.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		map.findViewById(R.id.buttonFade).performClick();
		assertNotEquals(0, main.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		map.findViewById(R.id.buttonFade).performClick();
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(0, main.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** A selected friend without a position yet hides neither the other friends nor the markers. */
	@Test
	public void selectedFriendWithoutAPositionLeavesTheOthersDrawn() throws Exception {
		signIn("alice", "secret");
		// The friend without a position is added first, so her track is index 0 and the positioned
		// friend's is index 1.
		server.addUser("carol", "pw");
		server.addFriendship("alice", "carol", true);
		server.addUser("bob", "pw");
		server.addFriendship("alice", "bob", true);
		server.addPosition("bob", 48.10, 11.50, 40, "gps", System.currentTimeMillis() - 1000);
		openMap();
		startService();
		assertTrue(waitFor(10000, () -> map.mapManager.getTrackList().size() == 2));
		TrackMarker carol = (TrackMarker) map.mapManager.getTrackList().get(0);
		TrackMarker bob = (TrackMarker) map.mapManager.getTrackList().get(1);
		assertNull(carol.track.lastPoint);
		// Selecting a track whose last point is null must not stop the drawing of the others; the
		// other friend still gets his two circles.
		map.mapManager.overlay.mapState.selected = carol;
		assertEquals(2, count(drawn(), CircleItem.class, bob.track.userId));
	}

	@Test
	public void mapOptionsSwitchTrafficTracksAndAccuracyCircles() {
		openMap();
		ownFix(48.14, 11.58, System.currentTimeMillis());
		long me = map.mapManager.overlay.mapState.currentTrack.userId;
		// Accuracy circles start on: one own fix gives two circles.
		assertEquals(2, count(drawn(), CircleItem.class, me));
		AlertDialog options = menuDialog(R.id.miMapOptions);
		// Rows 0 and 3 toggle traffic and accuracy circles, which turns traffic on and circles
		// off; rows 1 and 2 then turn the own and friend tracks off. The dialog stays open between
		// picks.
		pick(options, 0);
		pick(options, 3);
		assertTrue(Configuration2.displayTraffic);
		assertTrue(google().isTraffic());
		assertFalse(Configuration2.displayAccuracyCircles);
		assertEquals(0, count(drawn(), CircleItem.class, me));
		pick(options, 1);
		pick(options, 2);
		assertFalse(Configuration2.displayOwnTrack);
		assertFalse(Configuration2.displayFriendTracks);
	}

	@Test
	public void mapModeSwitchKeepsCentreAndZoom() {
		openMap();
		ownFix(48.14, 11.58, System.currentTimeMillis());
		// Google zoom 12 shows up as 11 in the OSM and Mapsforge views, and returning to Google
		// restores 12.
		google().getController().setZoom(12);
		google().getController().setCenter(new com.google.android.maps.GeoPoint(48140000, 11580000));
		// Row 2 selects OSM, stored as selectedMap 2; row 6 selects Mapsforge and row 1 Google
		// satellite.
		pick(menuDialog(R.id.miMapMode), 2);
		assertTrue(map.mapManager.isOsmView());
		assertEquals(2, Configuration2.selectedMap);
		org.osmdroid.views.MapView osm = map.mapManager.getOsmMapView();
		assertEquals(11, osm.getZoomLevel());
		assertEquals(48.14, ((org.osmdroid.util.GeoPoint) osm.getMapCenter()).getLatitudeE6() / 1E6, 0.01);
		// Without an earlier choice OSM uses the first tile provider, and the shared overlay is
		// attached to the new view.
		assertSame(map.mapManager.getTileSource(), map.mapProviders.get(0));
		assertTrue(osm.getOverlays().contains(map.mapManager.overlay.osmOverlay));
		pick(menuDialog(R.id.miMapMode), 6);
		assertTrue(map.mapManager.isMapsforgeView());
		assertEquals(11, map.mapManager.getMapsforgeView().getMapPosition().c());
		assertEquals(48.14, map.mapManager.getMapsforgeView().getMapPosition().a().a(), 0.01);
		pick(menuDialog(R.id.miMapMode), 1);
		assertTrue(map.mapManager.isGoogleSatelliteView());
		assertEquals(12, google().getZoomLevel());
		assertEquals(48.14, google().getMapCenter().getLatitudeE6() / 1E6, 0.01);
		assertEquals(1, Configuration2.selectedMap);
	}

	@Test
	public void tapShowsDetailsLongPressFollowsAndAutoFollowRecentres() throws Exception {
		TrackMarker bob = openMapWithFriend();
		drawn();
		// Pixel of the friend's latest point; the taps below hit 10 px above it.
		Point p = pixelOf(bob.track.lastPoint.gmsGeoPoint);
		touch(MotionEvent.ACTION_DOWN, p.x, p.y - 10);
		touch(MotionEvent.ACTION_UP, p.x, p.y - 10);
		idle();
		// A tap on the marker selects that friend and adds a detail text naming him.
		assertEquals(bob.track.userId, map.mapManager.overlay.mapState.selected.track.userId);
		assertTrue(texts(drawn()).contains("Username: bob"));
		// 500 ms pass between taps so the second tap is handled on its own; tapping the selected
		// marker again clears the selection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		touch(MotionEvent.ACTION_DOWN, p.x, p.y - 10);
		touch(MotionEvent.ACTION_UP, p.x, p.y - 10);
		assertNull(map.mapManager.overlay.mapState.selected);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// A long press opens the context menu; its items are then chosen by FriendAction ordinal.
		longPress(p.x, p.y - 10);
		touch(MotionEvent.ACTION_UP, p.x, p.y - 10);
		map.onContextItemSelected(new RoboMenuItem(FriendAction.SHOW_DETAILS.ordinal()));
		assertEquals(bob.track.userId, map.mapManager.overlay.mapState.selected.track.userId);
		map.onContextItemSelected(new RoboMenuItem(FriendAction.SHOW_ON_MAP.ordinal()));
		idle();
		assertEquals("bob", map.mapManager.overlay.mapState.followLabel);
		// Following the friend centres on his latest point, 48.12, that is 48120000.
		assertEquals(48120000, google().getMapCenter().getLatitudeE6());
		map.onContextItemSelected(new RoboMenuItem(FriendAction.SEND_MESSAGE.ordinal()));
		idle();
		// Sending a message switches to tab 1; the test goes back to tab 0 before the auto-follow
		// check.
		assertEquals(1, main.get().getTabHost().getCurrentTab());
		main.get().getTabHost().setCurrentTab(0);
		google().getController().setZoom(12);
		// A new server fix at 48.50 is pulled with a forced refresh; waits up to 20 s, since the
		// fetch runs off the main thread.
		server.addPosition("bob", 48.50, 11.90, 40, "gps", System.currentTimeMillis());
		NetworkService.requestRefresh();
		assertTrue(waitFor(20000, () -> ((TrackMarker) map.mapManager.getTrackList().get(0)).track.lastPoint.latitude == 48.5));
		drawn();
		idle();
		// While following, the next draw recentres on the friend's new position.
		assertEquals(48500000, google().getMapCenter().getLatitudeE6());
	}

	@Test
	public void placeSearchShowsThePickedPlaceAndClearRemovesIt() throws Exception {
		openMap();
		Address place = new Address(Locale.GERMANY);
		place.setLatitude(48.137);
		place.setLongitude(11.575);
		place.setFeatureName("Marienplatz");
		place.setAddressLine(0, "Marienplatz 8");
		place.setAddressLine(1, "80331 München");
		PlaceGeocoder.places.add(place);
		shadowOf(map).clickMenuItem(R.id.miSearch);
		// The search intent goes to the host, which starts the search activity; the shadow
		// geocoder supplies the single place.
		main.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Marienplatz"));
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), request.getComponent().getClassName());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
		assertTrue(waitFor(5000, () -> search.getListAdapter() != null && search.getListAdapter().getCount() == 1));
		shadowOf(search.getListView()).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertTrue(search.isFinishing());
		// Request code 6 hands the search result back to the map, which reads the picked place
		// from the static selectedLocation.
		shadowOf(map).callOnActivityResult(6, Activity.RESULT_OK, null);
		GoogleSearchOverlay marker = map.mapManager.overlay.googleSearchLayer;
		assertTrue(google().getOverlays().contains(marker));
		assertEquals(1, marker.size());
		assertEquals(48137000, marker.createItem(0).getPoint().getLatitudeE6());
		// The two address lines are joined with ", ".
		assertEquals("Marienplatz 8, 80331 München", SearchActivity.selectedLocation.getAddressText());
		assertEquals(48137000, google().getMapCenter().getLatitudeE6());
		// The map centres on the place at zoom 15.
		assertEquals(15, google().getZoomLevel());
		shadowOf(map).clickMenuItem(R.id.miClearSearch);
		assertFalse(google().getOverlays().contains(marker));
		// Clearing removes the marker layer from the view and drops the reference.
		assertNull(map.mapManager.overlay.googleSearchLayer);
	}

	private void openRegionsPanel() throws Exception {
		// Request code 1 with cmd "setprivateregions" opens the regions editor; the regions load
		// asynchronously, so the panel's visibility is polled.
		shadowOf(map).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("cmd", "setprivateregions"));
		assertTrue(waitFor(5000, () -> map.findViewById(R.id.privateRegionsContent).getVisibility() == View.VISIBLE));
	}

	@Test
	public void privateRegionsLoadDrawInverseSaveAndCancel() throws Exception {
		openMap();
		startService();
		// The server stores one non-inverse region from 48.0/11.0 to 48.2/11.3.
		server.getPrivateRegions("alice").put(new JSONObject("{swLat:48.0,swLon:11.0,neLat:48.2,neLon:11.3,inverse:false}"));
		google().getController().setZoom(10);
		google().getController().setCenter(new com.google.android.maps.GeoPoint(48100000, 11200000));
		openRegionsPanel();
		OverlayState state = map.mapManager.overlay.mapState;
		// Loaded bounds map south-west to boundsLat1 and boundsLon1 and north-east to boundsLat2
		// and boundsLon2.
		assertEquals(48.0, state.boundsLat1, 1E-9);
		assertEquals(11.3, state.boundsLon2, 1E-9);
		drawn();
		// A long press at (100, 400) and a drag to (300, 200) draw a new rectangle; because screen
		// y grows downward, the pressed point is the south-west corner.
		longPress(100, 400);
		touch(MotionEvent.ACTION_MOVE, 300, 200);
		touch(MotionEvent.ACTION_UP, 300, 200);
		com.google.android.maps.GeoPoint sw = google().getProjection().fromPixels(100, 400);
		assertEquals(sw.getLatitudeE6() / 1E6, state.boundsLat1, 1E-6);
		// Ticking inverse asks for confirmation; only the positive button sets the flag.
		map.findViewById(R.id.cbInversePrivateRegion).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(state.boundsInverse);
		map.findViewById(R.id.bSavePrivateRegions).performClick();
		// Saving closes the panel, so the save button leaves the view hierarchy; the server then
		// holds just the one edited region.
		assertTrue(waitFor(5000, () -> map.findViewById(R.id.bSavePrivateRegions) == null));
		JSONObject saved = server.getPrivateRegions("alice").getJSONObject(0);
		assertEquals(1, server.getPrivateRegions("alice").length());
		assertEquals(sw.getLatitudeE6() / 1E6, saved.getDouble("swLat"), 1E-6);
		assertTrue(saved.getBoolean("inverse"));
		openRegionsPanel();
		assertTrue(((android.widget.CheckBox) map.findViewById(R.id.cbInversePrivateRegion)).isChecked());
		// A drag after reopening followed by cancel leaves the server copy unchanged and nothing
		// pending to drain.
		longPress(50, 50);
		touch(MotionEvent.ACTION_MOVE, 80, 80);
		map.findViewById(R.id.bCancelPrivateRegionsChanges).performClick();
		assertNull(map.findViewById(R.id.bSavePrivateRegions));
		assertEquals(sw.getLatitudeE6() / 1E6, server.getPrivateRegions("alice").getJSONObject(0).getDouble("swLat"), 1E-6);
		assertTrue(map.mapManager.drainPrivateRegionBounds().isEmpty());
	}

	/** Centre, zoom, own position and search markers carry over between the engines. */
	@Test
	public void modeSwitchRules() {
		openMap();
		ownFix(48.14, 11.58, System.currentTimeMillis());
		long me = map.mapManager.overlay.mapState.currentTrack.userId;
		// The search result is added while Google is active and must appear in the OSM, Mapsforge
		// and Google search layers in turn.
		SearchResult place = new SearchResult();
		place.setCoordinates(48.2, 11.6);
		map.mapManager.addSearchResult(place);
		google().getController().setZoom(12);
		google().getController().setCenter(new com.google.android.maps.GeoPoint(48140000, 11580000));
		map.mapManager.useGoogleSatelliteView();
		assertEquals(12, google().getZoomLevel());
		// Setting a tile source switches to OSM with that source; the own marker and accuracy
		// circles carry over.
		map.mapManager.setOsmTileSource(map.mapProviders.get(1));
		assertSame(map.mapProviders.get(1), map.mapManager.getTileSource());
		assertEquals(48140000, map.mapManager.overlay.osmOverlay.selfItem.getPoint().getLatitudeE6());
		assertEquals(1, map.mapManager.overlay.osmSearchLayer.size());
		assertEquals(2, count(drawn(), CircleItem.class, me));
		map.mapManager.useMapsforgeView();
		assertEquals(11, map.mapManager.getMapsforgeView().getMapPosition().c());
		assertEquals(1, map.mapManager.overlay.mapsforgeSearchLayer.a());
		assertEquals(2, count(drawn(), CircleItem.class, me));
		// A null source switches back to OSM with the source chosen last, provider 1, and zoom 11.
		map.mapManager.setOsmTileSource(null);
		assertSame(map.mapProviders.get(1), map.mapManager.getTileSource());
		assertEquals(11, map.mapManager.getOsmMapView().getZoomLevel());
		map.mapManager.useGoogleNormalView();
		assertEquals(12, google().getZoomLevel());
		assertEquals(48.14, google().getMapCenter().getLatitudeE6() / 1E6, 1E-3);
		assertEquals(1, map.mapManager.overlay.googleSearchLayer.size());
	}

	/** The first region's inverse flag drives the drawing and goes back with the drained region. */
	@Test
	public void regionInverseRules() {
		openMap();
		GeoBounds first = new GeoBounds();
		first.setSwLat(48.0); first.setSwLon(11.0); first.setNeLat(48.2); first.setNeLon(11.3);
		first.setInverse(true);
		GeoBounds second = new GeoBounds();
		second.setSwLat(47.0); second.setSwLon(10.0); second.setNeLat(47.1); second.setNeLon(10.1);
		// Only the first region's inverse flag sets the state; the second region is not drawn as a
		// separate bounds.
		map.mapManager.setPrivateRegionBounds(Arrays.asList(first, second));
		OverlayState state = map.mapManager.overlay.mapState;
		assertTrue(state.boundsInverse);
		assertTrue(drawn().stream().anyMatch(i -> i instanceof RoundRectItem && ((RoundRectItem) i).inverted));
		map.mapManager.setRegionInverse(false);
		assertFalse(drawn().stream().anyMatch(i -> i instanceof RoundRectItem && ((RoundRectItem) i).inverted));
		// Draining returns the first region, with the inverse flag as last set, and empties the
		// pending bounds, so a second drain is empty.
		List regions = map.mapManager.drainPrivateRegionBounds();
		assertEquals(1, regions.size());
		assertEquals(48.0, ((GeoBounds) regions.get(0)).getSwLat(), 1E-9);
		assertFalse(((GeoBounds) regions.get(0)).isInverse());
		assertTrue(map.mapManager.drainPrivateRegionBounds().isEmpty());
		// With no pending bounds the map falls back to the stored regions: the stored inverse
		// region is drawn with its "Public region" label, while the state's own flag stays false.
		Configuration2.setPrivateRegions(Arrays.asList(first));
		google().getController().setZoom(10);
		google().getController().setCenter(new com.google.android.maps.GeoPoint(48100000, 11150000));
		map.mapManager.setPrivateRegionBounds(new ArrayList());
		assertFalse(state.boundsInverse);
		assertTrue(map.mapManager.drainPrivateRegionBounds().isEmpty());
		List<CanvasItem> stored = drawn();
		assertTrue(stored.stream().anyMatch(i -> i instanceof RoundRectItem && ((RoundRectItem) i).inverted));
		assertTrue(texts(stored).contains("Public region"));
	}

	/** Who is followed and what ends following. */
	@Test
	public void followRules() {
		openMap();
		OverlayState state = map.mapManager.overlay.mapState;
		ShadowToast.reset();
		// With no own fix, following still starts on the signed-in user and a toast says the
		// location is unknown.
		map.findViewById(R.id.buttonMyLocation).performClick();
		assertEquals("alice", state.followLabel);
		assertEquals("Current location unknown.", ShadowToast.getTextOfLatestToast());
		ownFix(48.14, 11.58, System.currentTimeMillis());
		google().getController().setZoom(12);
		google().getController().setCenter(new com.google.android.maps.GeoPoint(48140000, 11580000));
		drawn();
		// A move of 0.01 degrees keeps the centre at 48.14; a jump to 48.60 recentres.
		ownFix(48.15, 11.58, System.currentTimeMillis());
		drawn();
		idle();
		assertEquals(48140000, google().getMapCenter().getLatitudeE6());
		ownFix(48.60, 11.58, System.currentTimeMillis());
		drawn();
		idle();
		assertEquals(48600000, google().getMapCenter().getLatitudeE6());
		// A 10 px drag keeps following; a longer drag with two moves ends it, with a toast.
		touch(MotionEvent.ACTION_DOWN, 240, 320);
		touch(MotionEvent.ACTION_MOVE, 250, 330);
		touch(MotionEvent.ACTION_UP, 250, 330);
		assertEquals("alice", state.followLabel);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 200, 300);
		touch(MotionEvent.ACTION_MOVE, 400, 600);
		touch(MotionEvent.ACTION_UP, 400, 600);
		assertNull(state.followLabel);
		assertEquals("Auto-follow mode deactivated.", ShadowToast.getTextOfLatestToast());
		map.findViewById(R.id.buttonMyLocation).performClick();
		// Moving the map by code also ends following.
		map.mapManager.animateToCenter(47000000, 11000000);
		assertNull(state.followLabel);
	}

	/** An empty search says so; a cancelled one leaves the map without a marker. */
	@Test
	public void searchRules() throws Exception {
		openMap();
		// The shadow geocoder's list is empty, so the search reports nothing found.
		main.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Nowhere"));
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
		assertTrue(waitFor(5000, () -> "Nothing found.".equals(ShadowToast.getTextOfLatestToast())));
		search.findViewById(R.id.bCancelSearch).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
		shadowOf(map).callOnActivityResult(6, Activity.RESULT_CANCELED, null);
		assertNull(map.mapManager.overlay.googleSearchLayer);
		// A cancelled result adds no layer and leaves the zoom at 2.
		assertEquals(2, google().getZoomLevel());
	}
}
