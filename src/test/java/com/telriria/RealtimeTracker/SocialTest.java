/*
 * Base for the account, chat and friends tests. startService signs alice in before it creates the
 * service, and the After hook below undoes both parts.
 */
package com.telriria.RealtimeTracker;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Account, chat and friends tests. startService: alice signed in (credentials saved as the account
 * screen saves them) and the tracking service running, as the map's start button leaves it.
 */
public abstract class SocialTest extends AppTest {
	private ServiceController<TrackingService> service;

	protected void startService() {
		signIn("alice", "pw");
		service = Robolectric.buildService(TrackingService.class).create();
	}

	@After
	public void stopService() {
		if (service != null) service.destroy();
		// This runs even when startService was never called, so no test inherits another test's
		// static service thread.
		TrackingService.serviceThread = null;
	}
}
