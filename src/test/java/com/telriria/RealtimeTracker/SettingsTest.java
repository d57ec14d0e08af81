package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {
	private ActivityController<PreferencesFromXml> controller;
	private PreferencesFromXml settings;

	private void open() {
		controller = Robolectric.buildActivity(PreferencesFromXml.class).setup();
		settings = controller.get();
	}

	private Preference click(String key) {
		Preference p = settings.findPreference(key);
		p.performClick(settings.getPreferenceScreen());
		idle();
		return p;
	}

	/** Types text into the setting's dialog and confirms it. */
	private void edit(String key, String text) {
		((EditTextPreference) click(key)).getEditText().setText(text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks the entry of a list setting. */
	private void choose(String key, int entry) {
		click(key);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		idle();
	}

	private String summary(String key) {
		return String.valueOf(settings.findPreference(key).getSummary());
	}

	@Test
	public void changesIntervalsUnitWakeModeConnectionControlAndAccuracy() {
		open();
		edit("gpsUpdateIntervalSec", "90");
		edit("gpsUpdateIntervalSecOnViewers", "");
		edit("batteryMonitorIntervalSec", "900");
		choose("unitId", DistanceUnit.Metric.ordinal());
		choose("wakeLockMode", WakeMode.NeverSleep.ordinal());
		choose("gpsAccuracyLimitId", AccuracyLevel.Good.ordinal());
		choose("connectionControlMode", ConnectionControlMode.OnDemand.ordinal());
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
		assertTrue(summary("gpsInterval_preferencescreen"), summary("gpsInterval_preferencescreen").endsWith("90/default/default/120/900"));
		assertTrue(summary("unitId").endsWith("Metric"));
	}
}
