/*
 * Checks that without the TrackSync privilege no position survives a server outage. The first test
 * stops the server, sends a fix and finds the buffer empty. It then inserts a point directly to
 * show that the table itself works and rejects duplicates. The second test lets a fix arrive while
 * the login fails, restarts a server on the same port and confirms nothing is uploaded or
 * buffered.
 */
package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import com.telriria.RealtimeTracker.server.BackendServer;

public class TrackBufferTest extends ServiceTest {

	@Test
	public void withoutTrackSyncNoPointIsBufferedWhileTheServerIsAway() throws Exception {
		account(true);
		startService(new Intent(app, TrackingService.class));
		// Stopping the server makes the next network attempt fail, so waitFor can observe the
		// error state.
		server.stop();
		Location fix = fix(48.1, 11.5);
		assertTrue(waitFor(5000, NetworkService::isInErrorState));
		// A syncSize of 0 means no pending upload was counted while offline.
		assertEquals(0, StatusController.syncSize);
		TrackPointDbHelper buffer = new TrackPointDbHelper(app);
		assertEquals(0, buffer.countTrackPoints());

		// The buffer takes the point itself, once per GPS time: the privilege check kept it out.
		assertFalse(Configuration2.hasPrivilege(FeatureFlag.TrackSync));
		TimedLocation point = new TimedLocation();
		point.location = fix;
		SQLiteDatabase db = buffer.getWritableDatabase();
		assertTrue(db.insert("TRACKPOINT", null, TrackPointDbHelper.toContentValues(point)) > 0);
		// The same point inserted again returns -1: the table holds one row per GPS time, so the
		// count stays at 1.
		assertEquals(-1, db.insert("TRACKPOINT", null, TrackPointDbHelper.toContentValues(point)));
		db.close();
		assertEquals(1, buffer.countTrackPoints());
	}

	@Test
	public void withoutTrackSyncAFixTakenWhileTheLoginFailsIsNotSentLater() throws Exception {
		account(true);
		startService(new Intent(app, TrackingService.class));
		int port = server.getPort();
		server.stop();
		NetworkService.requestRefresh();
		assertTrue(waitFor(5000, NetworkService::isInErrorState));
		fix(48.2, 11.6);
		// The fix is delivered on the service thread's looper, and idling it queues the fix in
		// NetworkService before the wait.
		shadowOf(TrackingService.serviceThread.getLooper()).idle(); // the fix is queued
		// the worker's failed login hands the queued point to the buffer, which drops it
		List<?> queued = ReflectionHelpers.getStaticField(NetworkService.class, "locations");
		assertTrue(waitFor(5000, queued::isEmpty));

		// Reusing the old port lets the app reach the new server without any change to its
		// settings.
		server = new BackendServer(port);
		server.start();
		server.addUser("bob", "pw");
		NetworkService.requestRefresh();
		assertTrue(waitFor(10000, NetworkService::isLoggedIn));
		// bob logs in but has no positions, which shows the fix taken during the failed login was
		// dropped rather than sent later.
		assertTrue(server.getPositions("bob").isEmpty());
		assertEquals(0, new TrackPointDbHelper(app).countTrackPoints());
	}
}
