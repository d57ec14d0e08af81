/*
 * Base class for tests that need the tracking service. It signs the test account in, starts
 * TrackingService through Robolectric and waits for its first server round. It then feeds queued
 * start intents to that same service and injects GPS fixes, push broadcasts and incoming text
 * messages the way the platform delivers them. The service controller is kept in a field, so
 * startNext can reach the running instance and the @After method can destroy it. The static start
 * reason is also reset there between tests.
 */
package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Tests with the tracking service running: the account, the service, pushes and text messages. */
public abstract class ServiceTest extends AppTest {
	/**
	 * Extra key under which a push carries its message type.
	 */
	protected static final String TYPE = "telriria_msg_type";
	protected final Application app = RuntimeEnvironment.getApplication();
	protected ServiceController<TrackingService> service;

	@Before
	public void addSmsService() {
		DeviceShadows.addSmsService();
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
		// startReason is static, so it is cleared here, or the next test would see this test's
		// value.
		TrackingService.startReason = null;
	}

	/** Bob's account, saved as the account screen saves it; GPS as given at service start. */
	protected void account(boolean gpsOnStart) {
		signIn("bob", "pw");
		// Saved right after sign-in, so the service reads both the credentials and the GPS choice
		// when it starts.
		Configuration2.gpsOnServiceStart = gpsOnStart;
		Configuration2.savePreferences();
	}

	/** Starts the service with this start intent and waits for its first round with the server. */
	protected void startService(Intent intent) throws Exception {
		// Reset first: the service sets viewerCountDeadline on its first round with the server,
		// and the wait below watches for it to leave 0.
		StatusController.viewerCountDeadline = 0;
		service = Robolectric.buildService(TrackingService.class, intent).create().startCommand(0, 1);
		assertTrue(waitFor(10000, () -> StatusController.viewerCountDeadline != 0));
	}

	/** The next start intent of the tracking service, as it reaches the service. */
	protected void startNext() throws Exception {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(TrackingService.class.getName(), intent.getComponent().getClassName());
		if (service == null) {
			startService(intent);
		} else {
			// A running service gets the intent as another onStartCommand with start id 2 instead
			// of being built again.
			service.withIntent(intent).startCommand(0, 2);
		}
	}

	/** A GPS fix, as the phone reports it. */
	protected Location fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(10);
		// Stamped with the current clock time, as a live fix would be.
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		return location;
	}

	/** A push as the push service delivers it, through GcmBroadcastReceiver and GCMIntentService. */
	protected void push(String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// The extras are key and value in turn; an odd count throws ArrayIndexOutOfBoundsException
		// when reading the value for the last key.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(intent);
		idle();
		// The receiver only queues GCMIntentService, and Robolectric runs no started service by
		// itself, so the queued intent is checked and the service is built and run on this thread.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
	}

	/** A text message as the phone delivers it: one 3GPP SMS-DELIVER PDU, UCS-2 text. */
	protected void sms(String from, String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0, 4, (byte) from.length(), (byte) 0x91 });
		// Digits are written in swapped pairs and padded with F when their count is odd: "4917"
		// gives the bytes 0x94 and 0x71, and "49170123456" ends with 0xF6.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(new byte[] { 0, 8, 0x62, 0x21, 0x61, 0x12, 0, 0, 0 });
		// UTF-16BE takes two bytes per character, so the length written next is twice the text
		// length and fits its single byte for texts of up to 127 characters.
		byte[] body = text.getBytes("UTF-16BE");
		pdu.write(body.length);
		pdu.write(body);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"));
		idle();
	}
}
