/*
 * Sends push messages through ServiceTest.push, which broadcasts each one to the push receiver and
 * then runs GCMIntentService by hand, and checks what each message type does. The types covered
 * are notifications shown and removed, service starts, prompt server rounds while tracking runs,
 * and pushes that must be dropped. Every test first calls account(false), so pushes act for the
 * signed-in test account with GPS off at service start. Tests that need a running service call
 * startService, which returns only after the service's first round with the server.
 */
package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

public class PushTest extends ServiceTest {

	/**
	 * Robolectric's view of the app's notification manager, so tests can read what was posted
	 * under each notification id.
	 */
	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void pushesShowAndRemoveTheMessageAndStartTheService() throws Exception {
		account(false);
		push(TYPE, "show_notification", "message", "m", "contentTitle", "Alert", "contentText", "Bob left home");
		// The message is shown under id 2, and the removal push below must clear that same id.
		Notification shown = notifications().getNotification(2);
		assertEquals("Alert", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Bob left home", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// By the time push() returns, the latest wake lock taken must already be released.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		push(TYPE, "remove_notification");
		assertNull(notifications().getNotification(2));

		// A startservice push only queues a start intent; startNext delivers it, and the service
		// records "web" as its start reason.
		push(TYPE, "startservice", "startreason", "web");
		startNext();
		assertTrue(TrackingService.running);
		assertEquals("web", TrackingService.startReason);
	}

	@Test
	public void registersForPushAtLoginAndSendsTheIdToTheServer() throws Exception {
		account(false);
		startService(new Intent(app, TrackingService.class));
		// Registration runs in the background after the service starts, so the test polls for up
		// to 5 s for a non-empty id before comparing it with what the server stored.
		assertTrue(waitFor(5000, () -> GcmHelper.getRegistrationId(app).length() > 0));
		assertEquals(GcmHelper.getRegistrationId(app), server.getPushId("bob"));
	}

	/** The server is asked at once, long before the worker's next poll (15 s at the least). */
	@Test
	public void pushesWhileRunningHaveTheServerAskedAtOnce() throws Exception {
		account(false);
		startService(new Intent(app, TrackingService.class));
		server.setViewers("bob", 2);
		push(TYPE, "viewers_changed");
		assertTrue(waitFor(5000, () -> StatusController.viewerCount == 2));
		server.sendViewerMessage("bob", "Hi");
		push(TYPE, "chatmessage");
		assertTrue(waitFor(5000, () -> server.getInbox("bob").isEmpty()));
		server.queueCommand("bob", new JSONObject().put("stopGps", true));
		push(TYPE, "remotecommand");
		assertTrue(waitFor(5000, () -> server.getCommandResults().size() == 1));
		push(TYPE, "gcmping");
		assertTrue(server.getLastPing("bob") > 0);
		// With the service already running, a startservice push queues no second start.
		push(TYPE, "startservice");
		assertNull(shadowOf(app).getNextStartedService());
		NetworkService.serverUrl = server.getBaseUrl() + "old/";
		push(TYPE, "appconfig", "host", "elsewhere.example");
		assertEquals(server.getBaseUrl() + "old/", NetworkService.serverUrl);
		push(TYPE, "appconfig", "host", "127.0.0.1");
		assertEquals(server.getBaseUrl(), NetworkService.serverUrl);
	}

	@Test
	public void unknownFailedAndRefusedPushesDoNothing() throws Exception {
		account(false);
		// None of these pushes may notify, start the service or ping the server: an unknown type,
		// a failed delivery, one skipped while the service is stopped, a non-numeric severity, one
		// with no message, and gcmping or remotecommand with no service running.
		push(TYPE, "nonsense", "message", "m");
		push("message_type", "send_error", TYPE, "show_notification", "message", "m");
		push(TYPE, "show_notification", "message", "m", "skipIfServiceStopped", "true");
		push(TYPE, "show_notification", "message", "m", "severity", "high");
		push(TYPE, "show_notification", "contentText", "no message");
		push(TYPE, "gcmping");
		push(TYPE, "remotecommand");
		assertEquals(0, notifications().size());
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(0, server.getLastPing("bob"));
		// The type can also come under collapse_key, and with a numeric severity this push is
		// shown, so the refusals above come from the cases tested and not from every push being
		// dropped.
		push("collapse_key", "show_notification", "message", "m", "severity", "1");
		assertEquals(1, notifications().size());
	}
}
