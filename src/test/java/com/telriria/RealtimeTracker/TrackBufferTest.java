package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;

public class TrackBufferTest extends ServiceTest {

	@Test
	public void withoutTrackSyncNoPointIsBufferedWhileTheServerIsAway() throws Exception {
		account(true);
		startService(new Intent(app, TrackingService.class));
		server.stop();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.1);
		fix.setLongitude(11.5);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		assertTrue(waitFor(5000, NetworkService::isInErrorState));
		assertEquals(0, StatusController.syncSize);
		TrackPointDbHelper buffer = new TrackPointDbHelper(app);
		assertEquals(0, buffer.countTrackPoints());

		// The buffer takes the point itself, once per GPS time: the privilege check kept it out.
		assertFalse(Configuration2.hasPrivilege(FeatureFlag.TrackSync));
		TimedLocation point = new TimedLocation();
		point.location = fix;
		SQLiteDatabase db = buffer.getWritableDatabase();
		assertTrue(db.insert("TRACKPOINT", null, TrackPointDbHelper.toContentValues(point)) > 0);
		assertEquals(-1, db.insert("TRACKPOINT", null, TrackPointDbHelper.toContentValues(point)));
		db.close();
		assertEquals(1, buffer.countTrackPoints());
	}
}
