package com.telriria.RealtimeTracker;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Chat and friends tests: alice signed in (credentials saved as the account screen saves them) and
 * the tracking service running, as the map's start button leaves it.
 */
public abstract class SocialTest extends AppTest {
	private ServiceController<TrackingService> service;

	protected void startService() {
		signIn("alice", "pw");
		Configuration2.savePreferences();
		service = Robolectric.buildService(TrackingService.class).create();
	}

	@After
	public void stopService() {
		try {
			if (service != null) service.destroy();
		} catch (UnsupportedOperationException e) {
			// Robolectric refuses the GpsStatus calls of GpsController.stop; end what onDestroy left
			NetworkService.stop();
			TrackingService.serviceThread.getLooper().quit();
		}
		TrackingService.serviceThread = null;
		StatusController.setStatusView(null, 0);
		ChatActivity.friends = null;
		FriendListUpdater.friends = new java.util.ArrayList();
		// kept from this test's application
		org.robolectric.util.ReflectionHelpers.setStaticField(ForegroundNotifier.class, "notificationManager", null);
	}
}
