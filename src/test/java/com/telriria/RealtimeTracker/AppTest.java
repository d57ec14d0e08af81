/*
 * Shared setup for the Robolectric tests: a new BackendServer for each test, the app's server
 * address pointed at it in two ways, and app statics reset before and after, so one test's screens
 * or services do not reach the next. Subclasses use signIn, idle and waitFor.
 */
package com.telriria.RealtimeTracker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.telriria.RealtimeTracker.server.BackendServer;

/**
 * Base of the job tests: the replacement server on 127.0.0.1 with the app pointed at it, and the
 * app's static state (which outlives a Robolectric test) set back between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		server = new BackendServer();
		server.start();
		// Both the system property and NetworkService's static field are set, so code reading
		// either one finds this test's server.
		System.setProperty("rtt.serverUrl", server.getBaseUrl());
		NetworkService.serverUrl = server.getBaseUrl();
		// Cleared before init so that no context from an earlier test's application is kept.
		Configuration2.appContext = null;
		Configuration2.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		NetworkService.stop();
		server.stop();
		TrackingService.instance = null;
		MainActivity.instance = null;
	}

	/** An account on the server whose credentials the app holds and has saved. */
	protected void signIn(String username, String password) {
		server.addUser(username, password);
		Configuration2.setCredentials(username, password);
		Configuration2.savePreferences();
	}

	/** Runs the main looper until nothing is due. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until done holds, while background threads talk to the server; false
	 * after ms.
	 */
	protected static boolean waitFor(long ms, java.util.function.BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each pause, so one already true returns at once without
		// idling. Otherwise each round sleeps 20 ms and drains the looper, so ms = 10000 allows
		// about 500 rounds; the last round may overrun the limit slightly.
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
			idle();
		}
		return true;
	}

	/** The screens' marks in the app's statics, left by this or an earlier test. */
	@Before
	@After
	public void resetScreens() {
		StatusController.setStatusView(null, 0);
		NetworkService.setSuspended(true);
		NetworkService.clearListener();
		ChatActivity.friends = null;
		ChatActivity.current = null; // also ends a LoadFriendsTask still waiting for friends
		FriendsActivity.activeInstance = null;
		FriendListUpdater.friends = new java.util.ArrayList();
		// kept from an earlier test's application
		org.robolectric.util.ReflectionHelpers.setStaticField(ForegroundNotifier.class, "notificationManager", null);
	}
}
