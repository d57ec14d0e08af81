package com.telriria.RealtimeTracker;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Account, chat and friends tests. startService: alice signed in (credentials saved as the account
 * screen saves them) and the tracking service running, as the map's start button leaves it. What the
 * screens left in the app's statics is set back after each test.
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
	}

	/** The screens' marks in the app's statics, left by this or an earlier test. */
	@Before
	@After
	public void resetScreens() {
		StatusController.setStatusView(null, 0);
		NetworkService.setSuspended(false);
		NetworkService.clearListener();
		ChatActivity.friends = null;
		ChatActivity.current = null; // also ends a LoadFriendsTask still waiting for friends
		FriendsActivity.activeInstance = null;
		FriendListUpdater.friends = new java.util.ArrayList();
		// kept from an earlier test's application
		org.robolectric.util.ReflectionHelpers.setStaticField(ForegroundNotifier.class, "notificationManager", null);
	}
}
