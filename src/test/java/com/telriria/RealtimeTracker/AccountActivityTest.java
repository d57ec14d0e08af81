/*
 * Robolectric tests of the account screen against the test server, covering registering, verifying
 * existing credentials, refusing wrong or taken ones, a network failure and the paths that open
 * the screen. Each test fills the form through open, waits on the background request with waitFor,
 * then checks what Configuration2 and the default preferences hold.
 */
package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountActivityTest extends SocialTest {

	/**
	 * Fills both fields, checks the option radio button by id, then presses save, so save acts on
	 * the form as filled. The request runs in the background, so callers must wait for its
	 * outcome.
	 */
	private AccountActivity open(String username, String password, int option) {
		AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.tbUsername)).setText(username);
		((EditText) activity.findViewById(R.id.tbPassword)).setText(password);
		activity.findViewById(option).performClick();
		activity.findViewById(R.id.bSaveAccount).performClick();
		return activity;
	}

	private static String storedUsername() {
		// Empty when no username was saved, which is how the failure tests show that nothing was
		// stored.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("username", "");
	}

	/** The message of the error dialog, once shown. */
	private static String error() throws Exception {
		// The progress dialog shown during the request is itself an AlertDialog, so waiting until
		// the latest one is something else yields the error dialog; the assert fails after 10 s.
		assertTrue(waitFor(10000, () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void registersANewUserAndStoresTheCredentials() throws Exception {
		AccountActivity activity = open("Alice", "secret", R.id.rbNewAccount);
		assertTrue(waitFor(10000, activity::isFinishing));
		// The name typed as "Alice" is stored in lower case.
		assertEquals("alice", Configuration2.getUsername());
		// A null result from login is taken as success, which shows the account now exists on the
		// server.
		assertEquals(null, NetworkService.login("alice", "secret"));
	}

	@Test
	public void verifiesAndSavesExistingCredentials() throws Exception {
		server.addUser("bob", "pw");
		AccountActivity activity = open("Bob", "pw", R.id.rbExistingAccount);
		assertTrue(waitFor(10000, activity::isFinishing));
		assertEquals("Verification successful.", ShadowToast.getTextOfLatestToast());
		assertEquals("bob", Configuration2.getUsername());
		assertEquals("pw", Configuration2.getPassword());
		assertEquals("bob", storedUsername());
	}

	@Test
	public void refusesAWrongPassword() throws Exception {
		server.addUser("bob", "pw");
		AccountActivity activity = open("bob", "wrong", R.id.rbExistingAccount);
		// The error text equals StatusMessage.LoginError's, and neither the preferences nor
		// Configuration2 receive the name.
		assertEquals(StatusMessage.LoginError.text, error());
		assertFalse(activity.isFinishing());
		assertEquals("", storedUsername());
		assertEquals("", Configuration2.getUsername());
	}

	@Test
	public void opensFromTheSettingsAndFromTheMapsRegisterPrompt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GenericMapActivity map = (GenericMapActivity) main.getLocalActivityManager().getActivity("map");
		// With no account configured, the map's service button asks to register. Accepting leads
		// to the settings screen with configureaccount set, and that screen in turn starts
		// AccountActivity.
		map.findViewById(R.id.bService).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work queued by the click before the next started activity is read.
		idle();
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(settings.getBooleanExtra("configureaccount", false));
		PreferencesFromXml preferences = Robolectric.buildActivity(PreferencesFromXml.class, settings).setup().get();
		assertEquals(AccountActivity.class.getName(), shadowOf(preferences).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void credentialRulesAndErrors() throws Exception {
		server.addUser("bob", "pw");
		// whitespace is refused while typing; the two options exclude each other
		AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
		EditText username = (EditText) activity.findViewById(R.id.tbUsername);
		username.setText("bo b");
		// The whole edit is refused, not just the space, so the field stays empty.
		assertEquals("", username.getText().toString());
		android.widget.CompoundButton existing = (android.widget.CompoundButton) activity.findViewById(R.id.rbExistingAccount);
		android.widget.CompoundButton create = (android.widget.CompoundButton) activity.findViewById(R.id.rbNewAccount);
		assertTrue(create.isChecked());
		existing.setChecked(true);
		assertFalse(create.isChecked());
		// cancel stores nothing
		activity.findViewById(R.id.bCancelAccount).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// a taken name is refused with the server's reason
		activity = open("BOB", "other", R.id.rbNewAccount);
		// The name taken on the server differs only in case, so the taken check ignores case.
		assertEquals("This username is already taken.", error());
		assertFalse(activity.isFinishing());
		// no server: the connection error is shown
		server.stop();
		// With the server stopped, the request cannot connect.
		activity = open("bob", "pw", R.id.rbExistingAccount);
		assertEquals(StatusMessage.NetworkError.text, error());
		assertEquals("", storedUsername());
		// stored credentials are shown, with "existing account" chosen
		Configuration2.setCredentials("bob", "pw");
		Configuration2.savePreferences();
		// A fresh screen reads the saved credentials when it is created.
		activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
		assertEquals("bob", ((EditText) activity.findViewById(R.id.tbUsername)).getText().toString());
		assertTrue(((android.widget.CompoundButton) activity.findViewById(R.id.rbExistingAccount)).isChecked());
	}
}
