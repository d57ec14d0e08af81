/*
 * Checks the news dialog shown when the app starts. Each check builds a new MainActivity against
 * the test server's news and reads the latest alert dialog; the seen news id is stored in the
 * configuration, so the order of calls matters.
 */
package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class NewsTest extends AppTest {

	/** Opens the app; the message of the dialog that came within ms, or null. */
	private String open(long ms) throws Exception {
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(ms, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shown();
	}

	private static String shown() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		idle();
	}

	@Test
	public void showsTheNewsOnceAndOpensTheStoreForAnUpgrade() throws Exception {
		server.setNews(5, "Welcome to version 5", null, 0);
		assertEquals("Welcome to version 5", open(3000));
		answer(DialogInterface.BUTTON_POSITIVE);
		// Seen news is not shown on the next start.
		assertNull(open(1500));

		// News with a package name sends the positive button to that package's store page.
		server.setNews(6, "Version 6 is out", "com.example.tracker", 0);
		assertEquals("Version 6 is out", open(3000));
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.example.tracker", store.getDataString());
	}

	@Test
	public void newsRulesOlderEmptyFirstStartAlwaysAndDelay() throws Exception {
		server.setNews(5, "Five", null, 0);
		assertEquals("Five", open(3000));
		// An older id and news without text are skipped, and the stored id stays 5.
		server.setNews(4, "Older", null, 0);
		assertNull(open(1500));
		server.setNews(7, null, null, 0);
		assertNull(open(1500));
		assertEquals(5, Configuration2.getNewsId());
		server.setNews(-100, "First start only", null, 0);
		assertNull(open(1500));

		// A null last argument delays the dialog: nothing shows on opening, it appears after 30 s,
		// and it comes again on the next start. The negative button opens nothing.
		server.setNews(-101, "Always", "com.example.tracker", null);
		assertNull(open(1500));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("Always", shown());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(open(1500));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("Always", shown());
	}
}
