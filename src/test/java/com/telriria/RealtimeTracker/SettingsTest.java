/*
 * Drives the settings screen and TrackConfigActivity the way a user would: clicking preferences,
 * typing into their dialogs and picking list entries. The outcome is read from Configuration2, the
 * stored preferences, summaries, toasts and the server. The tests pause the settings screen before
 * reading Configuration2. Track display limits are loaded from and saved to the server through
 * NetworkService, so those tests start it first and poll until the server holds the new values.
 */
package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {
	/**
	 * Set by open(); all helpers below work on the screen that was opened last.
	 */
	private ActivityController<PreferencesFromXml> controller;
	private PreferencesFromXml settings;

	private void open() {
		// setup() takes the activity through create, start and resume, so its preferences can be
		// found right away.
		controller = Robolectric.buildActivity(PreferencesFromXml.class).setup();
		settings = controller.get();
	}

	private Preference click(String key) {
		Preference p = settings.findPreference(key);
		// Clicking a dialog preference opens its dialog, and idle() lets it show before the caller
		// reads the latest dialog.
		p.performClick(settings.getPreferenceScreen());
		idle();
		return p;
	}

	/** Types text into the setting's dialog and confirms it. */
	private void edit(String key, String text) {
		((EditTextPreference) click(key)).getEditText().setText(text);
		// Confirming runs the preference's checks: a refused value leaves the old one in place and
		// shows a toast, which rangeChecksEmptyFieldsAndConflicts reads.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks the entry of a list setting. */
	private void choose(String key, int entry) {
		click(key);
		// Entries are picked by position, and the tests take positions from enum ordinals, so each
		// list's entries must follow its enum's order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		idle();
	}

	private String summary(String key) {
		// String.valueOf turns a null summary into the text "null" instead of throwing.
		return String.valueOf(settings.findPreference(key).getSummary());
	}

	@Test
	public void changesIntervalsUnitWakeModeConnectionControlAndAccuracy() {
		open();
		edit("gpsUpdateIntervalSec", "90");
		// An empty viewers interval is stored as -1 and shown as the default GPS interval.
		edit("gpsUpdateIntervalSecOnViewers", "");
		edit("batteryMonitorIntervalSec", "900");
		choose("unitId", DistanceUnit.Metric.ordinal());
		choose("wakeLockMode", WakeMode.NeverSleep.ordinal());
		choose("gpsAccuracyLimitId", AccuracyLevel.Good.ordinal());
		choose("connectionControlMode", ConnectionControlMode.OnDemand.ordinal());
		// OnDemand asks for this confirmation before it is taken.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // accept the risk
		idle();
		controller.pause();
		assertEquals(90, Configuration2.getGpsUpdateIntervalSec());
		assertEquals(-1, Configuration2.getGpsUpdateIntervalSecOnViewers());
		assertEquals(900, Configuration2.batteryMonitorIntervalSec);
		assertEquals(DistanceUnit.Metric, Configuration2.unit);
		assertEquals(WakeMode.NeverSleep, Configuration2.wakeLockMode);
		assertEquals(AccuracyLevel.Good, Configuration2.gpsAccuracyLimit);
		assertEquals(ConnectionControlMode.OnDemand, Configuration2.connectionControlMode);
		assertTrue(summary("gpsUpdateIntervalSecOnViewers"), summary("gpsUpdateIntervalSecOnViewers").endsWith("Default GPS interval"));
		// The screen's summary joins its five intervals with slashes, with unset ones shown as
		// default; 90 and 900 are the values entered above.
		assertTrue(summary("gpsInterval_preferencescreen"), summary("gpsInterval_preferencescreen").endsWith("90/default/default/120/900"));
		assertTrue(summary("unitId").endsWith("Metric"));
	}

	@Test
	public void accountAndPrivateRegionsEntries() throws Exception {
		signIn("alice", "secret");
		open();
		assertEquals("Username: alice, Password: ******", summary("account_credentials_preference"));
		click("account_credentials_preference");
		assertEquals(AccountActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// The private regions entry opens no screen: it finishes the settings with RESULT_OK and
		// cmd setprivateregions for the calling screen to act on.
		click("prefPrivateRegion");
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals("setprivateregions", shadowOf(settings).getResultIntent().getStringExtra("cmd"));
		// the map's "choose your username now?" opens the settings with the account screen on top
		PreferencesFromXml fromMap = Robolectric.buildActivity(PreferencesFromXml.class,
				new Intent().putExtra("configureaccount", true)).setup().get();
		assertEquals(AccountActivity.class.getName(), shadowOf(fromMap).getNextStartedActivity().getComponent().getClassName());
		// settings changed from the server meanwhile: the screen closes rather than save stale values
		Configuration2.fromJson(new JSONObject().put("batteryMonitorIntervalSec", 1200));
		// idle() runs the main looper, so the open screen can react to the change before it is
		// checked.
		idle();
		assertTrue(fromMap.isFinishing());
		assertEquals("remoteconfigchange", shadowOf(fromMap).getResultIntent().getStringExtra("reason"));
	}

	/** Lets the screen lay out (spinners report a selection then). */
	private static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private TrackConfigActivity openTrackConfig(Intent intent) throws Exception {
		TrackConfigActivity config = Robolectric.buildActivity(TrackConfigActivity.class, intent).setup().get();
		// trackConfig stays null until the server's answer arrives, and idle() then lets the
		// loaded values fill the views.
		assertTrue(waitFor(10000, () -> config.trackConfig != null));
		idle();
		return config;
	}

	@Test
	public void trackDisplayLimitsLoadedFromTheServerAndSavedBack() throws Exception {
		signIn("alice", "pw");
		// Loading and saving the track limits go through NetworkService, so it has to run before
		// the screen opens.
		NetworkService.start(RuntimeEnvironment.getApplication());
		open();
		click("trackDisplayLimits_preference");
		TrackConfigActivity config = openTrackConfig(shadowOf(settings).getNextStartedActivity());
		assertEquals(TrackFilter.NoFilter.ordinal(), config.filterSpinner.getSelectedItemPosition());
		config.filterSpinner.setSelection(TrackFilter.Trackoffset.ordinal());
		config.trackOffsetHoursInput.setText("2");
		config.trackOffsetMinutesInput.setText("30");
		config.saveButton.performClick();
		// 2 h 30 min in milliseconds: (2 × 60 + 30) × 60000 = 9000000.
		assertTrue(waitFor(10000, () -> server.getTrackSettings("alice").optLong("OWN_AUTOTRACK_MAX_OFFSET_END") == 9000000));

		config.trackTypeSpinner.setSelection(1); // friends' tracks
		// Each selection gets layout time before the next one, so the switch to friends' tracks is
		// applied before the filter is set for them.
		layout();
		config.filterSpinner.setSelection(TrackFilter.Timeoffset.ordinal());
		layout();
		config.timeOffsetHoursInput.setText("1");
		// Leaving with unsaved changes asks whether to save; the positive button saves and closes
		// the screen.
		config.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // save
		idle();
		assertTrue(config.isFinishing());
		// 1 h gives 3600000 under the friends' key, and the own-track limit saved earlier stays as
		// it was.
		assertTrue(waitFor(10000, () -> server.getTrackSettings("alice").optLong("FRIEND_AUTOTRACK_MAX_OFFSET_NOW") == 3600000));
		assertEquals(9000000, server.getTrackSettings("alice").optLong("OWN_AUTOTRACK_MAX_OFFSET_END"));

		// Opened without an intent, the screen loads again from the server, so the values saved
		// earlier show.
		TrackConfigActivity again = openTrackConfig(null);
		assertEquals(TrackFilter.Trackoffset.ordinal(), again.filterSpinner.getSelectedItemPosition());
		assertEquals("2", again.trackOffsetHoursInput.getText().toString());
		assertEquals("30", again.trackOffsetMinutesInput.getText().toString());
	}

	@Test
	public void rangeChecksEmptyFieldsAndConflicts() {
		open();
		edit("gpsUpdateIntervalSec", "3");
		// Each refused value shows its own toast and keeps the interval unchanged, so the 30 set
		// afterwards is the value that stays.
		assertEquals("You don't have the privilege for intervals lower than 5 seconds.", ShadowToast.getTextOfLatestToast());
		edit("gpsUpdateIntervalSec", "2147484");
		assertEquals("The maximum allowed value is 2147483", ShadowToast.getTextOfLatestToast());
		edit("gpsUpdateIntervalSec", "");
		assertEquals("Please enter a valid number", ShadowToast.getTextOfLatestToast());
		edit("gpsUpdateIntervalSec", "30");
		edit("batteryMonitorIntervalSec", "30");
		assertEquals("Minimum allowed value is 60", ShadowToast.getTextOfLatestToast());
		edit("gpsMoveAlternateBackOffTimeSec", "");
		// An empty back-off time turns it off, stored as -1 and shown as Disabled.
		assertTrue(summary("gpsMoveAlternateBackOffTimeSec").endsWith("Disabled"));
		choose("connectionControlMode", ConnectionControlMode.OnDemand.ordinal());
		// Confirming OnDemand this time leads to a conflict dialog, and the mode stays Disabled,
		// as the last check shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Configuration conflict", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		choose("unitId", DistanceUnit.Imperial.ordinal());
		// In imperial units the entry is in yards: 109 × 0.9144 = 99.7, stored as 100 meters.
		edit("minGPSDistanceMeters", "109"); // yards
		assertTrue(summary("minGPSDistanceMeters"), summary("minGPSDistanceMeters").endsWith(" 109 yards"));
		controller.pause();
		assertEquals(100, Configuration2.minGPSDistanceMeters);
		open(); // reopened, the stored meters are shown in yards and kept
		// Converted back, 100 m is 109.4 yards, shown as 109, and pausing keeps the stored 100
		// rather than converting the 109 again.
		assertTrue(summary("minGPSDistanceMeters"), summary("minGPSDistanceMeters").endsWith(" 109 yards"));
		controller.pause();
		assertEquals(100, Configuration2.minGPSDistanceMeters);
		assertEquals(30, Configuration2.getGpsUpdateIntervalSec());
		// The refused 30 leaves the battery interval at 600.
		assertEquals(600, Configuration2.batteryMonitorIntervalSec);
		assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(settings).getInt("gpsMoveAlternateBackOffTimeSec", 0));
		assertEquals(ConnectionControlMode.Disabled, Configuration2.connectionControlMode);
	}

	/** Video infos the server sent are kept in the settings and read back at the next start. */
	@Test
	public void videoInfosAreKeptForTheNextStart() {
		// The JSON has unquoted keys and single-quoted strings, which the org.json parser accepts.
		Configuration2.loadVideoInfos("[{telririaId:'privateregions',url:'http://127.0.0.1/v.mp4',mimetype:'video/mp4'}]");
		Configuration2.savePreferences();
		// Clearing the list in memory makes init read the saved copy, so the check proves the
		// infos were stored.
		Configuration2.videoInfos = null;
		Configuration2.init(RuntimeEnvironment.getApplication());
		assertEquals("video/mp4", Configuration2.getVideoInfo("privateregions").mimetype);
	}

	@Test
	public void trackConfigLoadFailureReloadAndWhatCountsAsAChange() throws Exception {
		server.addUser("alice", "pw");
		// A wrong password first, so the first load fails and the screen keeps its controls
		// disabled.
		Configuration2.setCredentials("alice", "wrong");
		NetworkService.start(RuntimeEnvironment.getApplication());
		TrackConfigActivity config = Robolectric.buildActivity(TrackConfigActivity.class).setup().get();
		assertTrue(waitFor(10000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Could not load configuration")));
		assertFalse(config.saveButton.isEnabled());
		assertFalse(config.filterSpinner.isEnabled());
		// The reload menu item loads again, this time with the right password.
		Configuration2.setCredentials("alice", "pw");
		shadowOf(config).clickMenuItem(R.id.miReloadConfig);
		assertTrue(waitFor(10000, () -> config.trackConfig != null));
		assertTrue(config.saveButton.isEnabled());

		config.filterSpinner.setSelection(TrackFilter.Timeoffset.ordinal());
		config.timeOffsetHoursInput.setText("abc"); // counts as 0
		config.timeOffsetMinutesInput.setText("15");
		config.onBackPressed();
		// onBackPressed copies the fields into trackConfig before the save question is answered: 0
		// h and 15 min give 15 × 60000 = 900000 ms.
		assertEquals(15 * 60000L, config.trackConfig.ownAutotrackMaxOffsetNow);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // don't save
		idle();
		assertTrue(config.isFinishing());
		// Declining to save leaves the server with no track settings at all.
		assertEquals(0, server.getTrackSettings("alice").length());

		TrackConfigActivity again = openTrackConfig(null);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// With no date picked there is still no limit, so going back asks nothing: the latest
		// dialog is still the earlier one, and the screen just finishes.
		again.filterSpinner.setSelection(TrackFilter.AbsoluteDate.ordinal()); // no date picked: still no limit
		again.onBackPressed();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(again.isFinishing());

		TrackConfigActivity dated = openTrackConfig(null);
		dated.filterSpinner.setSelection(TrackFilter.AbsoluteDate.ordinal());
		dated.dateButton.performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2025, Calendar.MARCH, 9);
		// The picked date goes into trackStartCalendar, and saving sends its milliseconds as
		// OWN_AUTOTRACK_MIN_DATE.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Calendar start = dated.trackStartCalendar;
		assertEquals(2025, start.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, start.get(Calendar.MONTH));
		assertEquals(9, start.get(Calendar.DATE));
		dated.saveButton.performClick();
		assertTrue(waitFor(10000, () -> server.getTrackSettings("alice").optLong("OWN_AUTOTRACK_MIN_DATE") == start.getTimeInMillis()));
	}
}
