/*
 * Runs the tracking service under Robolectric with simulated time, location, alarms and
 * broadcasts, against the test server. start and startRequested create the service from the intent
 * the app actually asked Android to start. fix feeds a location through the shadow LocationManager
 * and idles the service thread. runFor advances the clock by firing due alarms in order. The tests
 * then check uploads, notifications and GPS state after each step, and the After hook destroys
 * whichever service is still running.
 */
package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The tracking service: started and stopped from the map, GPS and network fixes uploaded with the
 * battery, alarms through AlarmReceiver, its notification, re-login on a clock change, autostart on
 * boot and the crash reason; then the GPS filter, interval, back-off and notification rules.
 */
public class TrackingServiceTest extends AppTest {
	/**
	 * Kept here so the After hook can destroy the service a test started.
	 */
	private ServiceController<TrackingService> service;

	private Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private LocationManager locations() {
		return (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
	}

	/** The map of MainActivity, as the user sees it. */
	private GenericMapActivity map() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return (GenericMapActivity) main.getLocalActivityManager().getActivity("map");
	}

	/** Android starts the service the app asked for. */
	private TrackingService startRequested() {
		// getNextStartedService removes and returns the intent the app passed to startService. It
		// is null when the app never asked.
		Intent intent = shadowOf(app()).getNextStartedService();
		assertNotNull(intent);
		// startCommand(0, 1) delivers that same intent with no flags and start id 1, as Android
		// would.
		service = Robolectric.buildService(TrackingService.class, intent).create().startCommand(0, 1);
		return service.get();
	}

	@After
	public void stopService() {
		// Reset first, so a crash flag set by one test does not trigger the crash dialog in the
		// next.
		Configuration2.crashDetected = false;
		// Only a service that is still running is destroyed, because
		// mapButtonStartsAndStopsTheService destroys its own.
		if (service != null && TrackingService.running) {
			service.destroy();
		}
	}

	@Test
	public void mapButtonStartsAndStopsTheService() throws Exception {
		signIn("alice", "pw");
		GenericMapActivity map = map();
		ToggleButton button = (ToggleButton) map.findViewById(R.id.bService);
		button.performClick();
		TrackingService s = startRequested();
		// The login happens on a worker thread, so the test polls the server's login count instead
		// of idling.
		assertTrue(waitFor(10000, () -> server.getLogins("alice") == 1));
		assertEquals("Stop", button.getText().toString());
		button.performClick();
		assertTrue(waitFor(10000, () -> shadowOf(s).isStoppedBySelf()));
		// The shadow only records stopSelf, so the test destroys the service itself before the
		// button can switch back to Start.
		service.destroy();
		idle();
		assertEquals("Start", button.getText().toString());
		assertFalse(NetworkService.isRunning());
	}

	@Test
	public void mapButtonAsksForAnAccountAndForGps() throws Exception {
		GenericMapActivity map = map();
		map.findViewById(R.id.bService).performClick();
		// Without saved credentials, the button opens the registration question instead of
		// starting anything.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to choose your username now?",
				((android.widget.TextView) dialog.findViewById(R.id.tvAskRegistration)).getText().toString());
		signIn("alice", "pw");
		// Once signed in, a disabled GPS provider brings up the enable-GPS question. The final
		// assertion shows that neither click started the service.
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		map.findViewById(R.id.bService).performClick();
		assertEquals("The application's current configuration requires GPS. Would you like to enable it?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(app()).getNextStartedService());
	}

	/** Starts the service for an account, as the app asks Android to. */
	private TrackingService start(String user, String pw) {
		signIn(user, pw);
		TrackingService.launch(app());
		return startRequested();
	}

	/**
	 * A per-test counter added to each fix's time, so two fixes made within the same millisecond
	 * still get distinct times, for example now+1 and now+2.
	 */
	private int fixes;

	/** A fix from the provider, a second after the last; each has its own device time. */
	private void fix(String provider, double lat, double lon, float accuracy) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis() + ++fixes);
		// GPS delivers at most one fix a second
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations()).simulateLocation(l);
		// the service thread takes it now, at this time
		shadowOf(TrackingService.serviceThread.getLooper()).idle();
	}

	private boolean gpsRequested() {
		// GPS counts as requested while at least one listener is registered for the GPS provider.
		return !shadowOf(locations()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty();
	}

	/** Lets ms pass: each system alarm due fires (AlarmReceiver), and the main looper runs. */
	private void runFor(long ms) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE));
		// The deadline is measured on the elapsed-realtime clock, the same clock the alarms are
		// scheduled on.
		long end = SystemClock.elapsedRealtime() + ms;
		ShadowAlarmManager.ScheduledAlarm alarm;
		// Alarms are fired one at a time in trigger order, and only those due by the deadline.
		// Alarms scheduled by a fired alarm are picked up on the next pass.
		while ((alarm = alarms.peekNextScheduledAlarm()) != null && alarm.triggerAtTime <= end) {
			// The looper is idled up to the alarm's trigger time before the alarm fires, so the
			// clock matches the alarm's time. Math.max keeps the duration at zero for an alarm
			// that is already overdue.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, alarm.triggerAtTime - SystemClock.elapsedRealtime())));
			alarms.fireAlarm(alarm);
			idle();
		}
		// After the last due alarm, the remaining time runs out. For example, runFor(16000) with
		// one alarm at +15000 idles 15000 ms, fires it, then idles 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(end - SystemClock.elapsedRealtime()));
	}

	@Test
	public void gpsFixIsFilteredAndUploadedWithTheBattery() throws Exception {
		// A sticky battery broadcast with level 45 and scale 50 is 45/50, which the upload below
		// reports as 90.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 50));
		start("alice", "pw");
		// This first fix has an accuracy of 200, which the GPS filter drops, so only the second
		// fix reaches the server.
		fix(LocationManager.GPS_PROVIDER, 10, 20, 200);
		fix(LocationManager.GPS_PROVIDER, 48.1, 11.5, 12);
		assertTrue(waitFor(10000, () -> server.getPositions("alice").size() > 0));
		assertEquals(1, server.getPositions("alice").size());
		assertEquals(48.1, server.getPositions("alice").get(0).getDouble("lat"), 1e-6);
		assertEquals("gps", server.getPositions("alice").get(0).getString("provider"));
		assertTrue(waitFor(10000, () -> server.getBattery("alice") != null));
		assertEquals(90.0, server.getBattery("alice").getDouble("chargeLevel"), 0.01);
	}

	@Test
	public void networkFixIsUploadedWhenGpsIsSilent() throws Exception {
		start("alice", "pw");
		// The network provider is asked for updates every 120000 ms.
		assertEquals(120000, shadowOf(locations()).getLocationRequests(LocationManager.NETWORK_PROVIDER).get(0).getIntervalMillis());
		fix(LocationManager.GPS_PROVIDER, 48.1, 11.5, 12);
		fix(LocationManager.NETWORK_PROVIDER, 47.0, 8.0, 800);
		assertTrue(waitFor(10000, () -> positions() == 1));
		// the network provider is asked again every 120 s; its fix counts once GPS was silent 300 s
		runFor(Configuration2.dataRefreshIntervalMs);
		fix(LocationManager.NETWORK_PROVIDER, 47.0, 8.0, 800);
		assertTrue(waitFor(10000, () -> positions() == 2));
		assertEquals("network", server.getPositions("alice").get(1).getString("provider"));
	}

	@Test
	public void gpsTimeoutAndBackOffRunThroughTheAlarmReceiver() throws Exception {
		start("alice", "pw");
		assertTrue(gpsRequested());
		// One second past the GPS timeout, GPS is switched off, yet the status still reports GPS
		// as active while the back-off runs.
		runFor(Configuration2.gpsTimeoutSec * 1000 + 1000);
		assertFalse(gpsRequested());
		assertTrue(StatusController.gpsActive);
		runFor(Configuration2.gpsShortBackOffTimeSec * 1000);
		assertTrue(gpsRequested());
	}

	@Test
	public void notificationShowsTheServiceAndItsErrors() throws Exception {
		TrackingService s = start("alice", "pw");
		assertEquals(s.getString(R.string.foreground_service_started),
				shadowOf(shadowOf(s).getLastForegroundNotification()).getContentText());
		assertTrue(waitFor(10000, NetworkService::isLoggedIn));
		// Changing the password while the service runs makes the next login fail, which replaces
		// the notification text.
		Configuration2.setCredentials("alice", "wrong");
		assertTrue(waitFor(10000, () -> StatusMessage.LoginError.text.equals(notificationText())));
		server.stop();
		// With the server stopped, this fix forces an upload attempt, and that failure shows the
		// network error.
		fix(LocationManager.GPS_PROVIDER, 48.1, 11.5, 12);
		assertTrue(waitFor(10000, () -> StatusMessage.NetworkError.text.equals(notificationText())));
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE))
				.getNotification(R.string.foreground_service_started);
	}

	private String notificationText() {
		// Returns null while no notification is posted. String.valueOf turns the CharSequence into
		// a String for equals.
		return notification() == null ? null : String.valueOf(shadowOf(notification()).getContentText());
	}

	@Test
	public void dateOrTimeChangeLogsInAgain() throws Exception {
		start("alice", "pw");
		// Both conditions are required, so the broadcast is sent only after the first login has
		// finished.
		assertTrue(waitFor(10000, () -> server.getLogins("alice") == 1 && NetworkService.isLoggedIn()));
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		assertTrue(waitFor(10000, () -> server.getLogins("alice") == 2 && NetworkService.isLoggedIn()));
		app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		assertTrue(waitFor(10000, () -> server.getLogins("alice") == 3));
	}

	@Test
	public void bootStartsTheServiceOnlyWhenAutostartSaysSo() throws Exception {
		signIn("alice", "pw");
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		app().sendBroadcast(boot);
		idle();
		// With no autostart setting saved, a boot starts nothing.
		assertNull(shadowOf(app()).getNextStartedService());
		Configuration2.autostartIfWasRunning = true;
		Configuration2.setServiceShouldRun(true);
		Configuration2.savePreferences();
		// Both settings are saved as true, then the field is reset in memory. The boot below still
		// starts the service.
		Configuration2.autostartIfWasRunning = false;
		app().sendBroadcast(boot);
		idle();
		assertEquals(TrackingService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		Configuration2.autostart = true;
		Configuration2.setServiceShouldRun(false);
		Configuration2.savePreferences();
		// a fresh process, where nothing has read the settings yet
		Configuration2.appContext = null;
		ReflectionHelpers.setStaticField(Configuration2.class, "prefs", null);
		app().sendBroadcast(boot);
		idle();
		assertNotNull(shadowOf(app()).getNextStartedService());
		// Booting with autostart on also saves serviceShouldRun as true, though it was saved false
		// just before.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("serviceShouldRun", false));
	}

	@Test
	public void crashReasonIsShownAtTheNextStart() throws Exception {
		// the app's start installs its crash handler
		Configuration2.defaultExceptionHandler = null;
		Configuration2.appContext = null;
		Configuration2.init(app());
		// The uncaught exception reaches the handler installed by init, which marks a crash with
		// no known reason.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("test crash");
		});
		crashing.start();
		crashing.join();
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.message_crash_reason_unknown), shadowOf(dialog).getMessage().toString());
		// The reason is cleared once the dialog has shown it, so the next start shows nothing.
		assertNull(Configuration2.lastCrashReason);
	}

	private int positions() {
		return server.getPositions("alice").size();
	}

	@Test
	public void fixesFollowTheAccuracyAndIntervalRules() throws Exception {
		TrackingService s = start("alice", "pw");
		// 15 s interval, not below keep-GPS-on (15 s): GPS goes off after a fix until the next request
		fix(LocationManager.GPS_PROVIDER, 1, 1, 10);
		assertTrue(waitFor(10000, () -> positions() == 1 && !gpsRequested()));
		runFor(15000);
		assertTrue(gpsRequested());
		// 10 s: GPS stays on; fixes closer than the interval and fixes without accuracy don't count
		Configuration2.setGpsUpdateIntervalSec(10);
		s.refreshSettings();
		// Accuracy 0 is treated as no accuracy, so only the fix at 3,3 becomes the second
		// position.
		fix(LocationManager.GPS_PROVIDER, 2, 2, 0);
		fix(LocationManager.GPS_PROVIDER, 3, 3, 10);
		assertTrue(waitFor(10000, () -> positions() == 2));
		// This fix comes one second after the last counted fix. runFor(8000) adds eight seconds
		// and the next fix one more, so fix 5 arrives ten seconds later and meets the 10 s
		// interval.
		fix(LocationManager.GPS_PROVIDER, 4, 4, 10);
		runFor(8000);
		fix(LocationManager.GPS_PROVIDER, 5, 5, 10);
		assertTrue(waitFor(10000, () -> positions() == 3));
		assertEquals(5, server.getPositions("alice").get(2).getDouble("lat"), 1e-6);
		// GPS stays requested at a 10 s interval, because that is below the keep-GPS-on time.
		assertTrue(gpsRequested());
	}

	@Test
	public void gpsBackOffGrowsAfterRepeatedTimeouts() throws Exception {
		start("alice", "pw");
		// timeouts 1 to 3 pause GPS for the short back-off (10 s), the 4th for the long one (300 s)
		long cycle = Configuration2.gpsTimeoutSec * 1000 + 100;
		// Four timeouts with three short back-offs between them, plus one second, end inside the
		// fourth, long back-off.
		runFor(4 * cycle + 3 * Configuration2.gpsShortBackOffTimeSec * 1000 + 1000);
		assertFalse(gpsRequested());
		// GPS is still off ten seconds before the long back-off ends. It is back on after the last
		// ten seconds.
		runFor(Configuration2.gpsBackOffTimeSec * 1000 - 10000);
		assertFalse(gpsRequested());
		runFor(10000);
		assertTrue(gpsRequested());
	}

	@Test
	public void notificationTextsFollowThePriorities() throws Exception {
		TrackingService s = start("alice", "pw");
		ForegroundNotifier.addStatusMessage(StatusMessage.GPSError);
		assertEquals(StatusMessage.GPSError.text, notificationText());
		// LocationBufferError outranks GPSError. Removing it brings GPSError back, and removing
		// both restores the started text.
		ForegroundNotifier.addStatusMessage(StatusMessage.LocationBufferError);
		assertEquals(StatusMessage.LocationBufferError.text, notificationText());
		// Notification id 2 is a separate notification that shows the same buffer error text.
		Notification custom = shadowOf((NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE))
				.getNotification(2);
		assertEquals(StatusMessage.LocationBufferError.text, String.valueOf(shadowOf(custom).getContentText()));
		ForegroundNotifier.removeStatusMessage(StatusMessage.LocationBufferError);
		assertEquals(StatusMessage.GPSError.text, notificationText());
		ForegroundNotifier.removeStatusMessage(StatusMessage.GPSError);
		assertEquals(s.getString(R.string.foreground_service_started), notificationText());
		// A received-message notice replaces the title with the messages text.
		ForegroundNotifier.notifyMessage(null, 1);
		assertEquals("Messages received", String.valueOf(shadowOf(notification()).getContentTitle()));
	}

	@Test
	public void gpsRunsOnlyWhileViewedWhenSoSet() throws Exception {
		signIn("alice", "pw");
		Configuration2.gpsOnViewers = true;
		Configuration2.savePreferences();
		// The server reports one viewer, so GPS runs. Zero viewers plus a refresh stop it again.
		server.setViewers("alice", 1);
		TrackingService.launch(app());
		startRequested();
		assertTrue(waitFor(10000, () -> GpsController.isActive && gpsRequested()));
		server.setViewers("alice", 0);
		NetworkService.requestRefresh();
		assertTrue(waitFor(10000, () -> !GpsController.isActive && !gpsRequested()));
	}

	@Test
	public void chargingShortensTheInterval() throws Exception {
		TrackingService s = start("alice", "pw");
		fix(LocationManager.GPS_PROVIDER, 1, 1, 10);
		assertTrue(waitFor(10000, () -> positions() == 1 && !gpsRequested()));
		// With a 5 s interval while charging, connecting power requests GPS again at once.
		Configuration2.setGpsUpdateIntervalSecOnCharging(5);
		s.refreshSettings();
		app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		idle();
		assertTrue(gpsRequested());
		// Four seconds of runFor plus the one second fix adds give five seconds since the first
		// fix, which meets the charging interval.
		runFor(4000);
		fix(LocationManager.GPS_PROVIDER, 2, 2, 10);
		assertTrue(waitFor(10000, () -> positions() == 2));
		app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		idle();
		// After disconnecting, the normal interval applies again, and GPS goes off.
		assertFalse(gpsRequested());
	}
}
