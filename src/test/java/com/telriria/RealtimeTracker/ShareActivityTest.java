/*
 * Tests the share screen from end to end. It covers building the guest link, sending it by mail
 * through the server and by SMS through the shadow SmsManager, saving, picking and deleting
 * message templates and contact groups, and setting guest access through PermissionActivity.
 * startService() starts only NetworkService and marks TrackingService as running, which is enough
 * for the screens to reach the server. The @After method clears that flag and the last sent SMS.
 * Dialogs are answered through the latest alert dialog, so each click helper must come right after
 * the action that opened its dialog.
 */
package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import com.telriria.RealtimeTracker.server.BackendServer;

public class ShareActivityTest extends AppTest {
	/** The service's network part, which the screens talk to the server through. */
	private void startService() {
		NetworkService.start(RuntimeEnvironment.getApplication());
		// Set by hand because no TrackingService is built; stopService clears it, since the flag
		// is static.
		TrackingService.running = true;
	}

	@After
	public void stopService() {
		TrackingService.running = false;
		// Cleared so that a later test's check on the last SMS sees only what that test sent.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
	}

	private static void click(int button) {
		// Answers the latest alert dialog, and idle() lets whatever the button posts run before
		// the next check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void sendsTheGuestLinkByMailAndSms() throws Exception {
		signIn("alice", "pw");
		server.setGuestAccess("alice", BackendServer.LEVEL_GUESTS, "sesame");
		startService();
		DeviceShadows.addSmsService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The map is reached as the tab started under the id map, which works because the tab
		// shadows really start the tab activities.
		GenericMapActivity map = (GenericMapActivity) main.getLocalActivityManager().getActivity("map");
		shadowOf(map).clickMenuItem(R.id.miShareUrl);
		// The menu item starts ShareActivity through the application, so the test builds the
		// screen from that intent.
		Intent shareUrl = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), shareUrl.getComponent().getClassName());
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareUrl).setup().get();
		// The guest password is loaded from the server in the background, so the test waits for it
		// before using the link.
		assertTrue(waitFor(10000, () -> "sesame".equals(share.guestPassword)));
		share.guestAccessCheckBox.setChecked(true);
		share.messageEdit.setText("Where I am:");
		share.findViewById(R.id.bAppendUrl).performClick();
		// With both flags true, the link includes the password, and it is appended to the text
		// after a space.
		String text = "Where I am: " + PermissionActivity.buildGuestUrl("sesame", true, true);
		assertEquals(text, share.messageEdit.getText().toString());
		ContactsField contacts = share.findViewById(R.id.contactsField);
		((ContactField) contacts.contactFields.get(0)).setContact("Bob <bob@example.org>");
		contacts.findViewById(R.id.ivAddContact).performClick();
		((ContactField) contacts.contactFields.get(1)).setContact("+49 170 1234567");
		share.findViewById(R.id.bSend).performClick();
		// The SMS to the phone number is sent only after this question is answered yes; the mail
		// needs no confirmation.
		click(DialogInterface.BUTTON_POSITIVE); // send SMS
		assertTrue(waitFor(10000, () -> server.getMails().size() == 1));
		assertEquals("bob@example.org", server.getMails().get(0).getString("recipient"));
		assertEquals(text, server.getMails().get(0).getString("body"));
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("+491701234567", sms.getDestinationAddress());
		// A long text can be split into several SMS parts, so the parts are joined before
		// comparing.
		assertEquals(text, String.join("", sms.getParts()));
	}

	/** Types text into the latest input dialog and confirms it. */
	private static void enter(String text) {
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
		click(DialogInterface.BUTTON_POSITIVE);
	}

	/** The list of the latest pick dialog (saved messages, contact groups). */
	private static ListView pickList() {
		// Both pick dialogs show their entries in a list under android.R.id.list.
		return ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
	}

	/** The remove icon of a row of the pick list, clicked, and the deletion confirmed. */
	private static void remove(ListView list, int row) {
		// The row view is built from the adapter to reach its remove icon; the deletion then needs
		// confirming.
		list.getAdapter().getView(row, null, list).findViewById(R.id.ivRemoveContact).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void savesPicksOverwritesAndDeletesMessageTemplates() throws Exception {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		idle();
		share.messageEdit.setText("Hello");
		share.findViewById(R.id.ivSaveMessage).performClick();
		enter("greeting");
		share.messageEdit.setText("Bye");
		share.findViewById(R.id.ivSaveMessage).performClick();
		enter("farewell");
		share.messageEdit.setText("Hi there");
		share.findViewById(R.id.ivSaveMessage).performClick();
		enter("greeting");
		// Saving under a name already in use asks before overwriting, and yes replaces Hello with
		// Hi there.
		click(DialogInterface.BUTTON_POSITIVE); // overwrite
		share.messageEdit.setText("");
		share.findViewById(R.id.ivLoadMessage).performClick();
		ListView list = pickList();
		// Two templates, not three, because the overwrite replaced greeting.
		assertEquals(2, list.getCount());
		// Row 0 is greeting, which kept its first place when it was overwritten.
		list.performItemClick(null, 0, 0);
		assertEquals("Hi there", share.messageEdit.getText().toString());
		share.findViewById(R.id.ivLoadMessage).performClick();
		// Deleting row 0 removes greeting, so only farewell stays stored.
		remove(pickList(), 0);
		List messages = Configuration2.loadShareUrlMessages();
		assertEquals(1, messages.size());
		assertEquals("farewell", ((SavedMessage) messages.get(0)).name);
		assertEquals("Bye", ((SavedMessage) messages.get(0)).message);
	}

	@Test
	public void savesPicksAndDeletesContactGroups() throws Exception {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		idle();
		ContactsField contacts = share.findViewById(R.id.contactsField);
		((ContactField) contacts.contactFields.get(0)).setContact("bob@example.org");
		contacts.findViewById(R.id.ivAddContact).performClick();
		((ContactField) contacts.contactFields.get(1)).setContact("+491701234567");
		contacts.findViewById(R.id.ivsaveContactGroup).performClick();
		enter("family");
		((ContactField) contacts.contactFields.get(1)).setContact("");
		contacts.findViewById(R.id.ivsaveContactGroup).performClick();
		enter("bob");
		contacts.findViewById(R.id.ivloadContactGroup).performClick();
		// Row 0 is the first group saved, and its two contacts fill the fields; removing row 0
		// below leaves only the second group.
		pickList().performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("bob@example.org", "+491701234567"), contacts.getContacts());
		contacts.findViewById(R.id.ivloadContactGroup).performClick();
		remove(pickList(), 0);
		List groups = Configuration2.loadContactGroups();
		assertEquals(1, groups.size());
		assertEquals("bob", ((ContactGroup) groups.get(0)).name);
		assertEquals(Arrays.asList("bob@example.org"), ((ContactGroup) groups.get(0)).contacts);
	}

	@Test
	public void setsGuestAccessAndPasswordThroughPermissionActivity() throws Exception {
		signIn("alice", "pw");
		startService();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		// Without guest access, the screen offers to enable it; yes below starts
		// PermissionActivity for a result.
		assertTrue(waitFor(10000, () -> share.guestLevel == AllowedUsers.ACCEPTED_USERS));
		click(DialogInterface.BUTTON_POSITIVE); // enable guest access now
		Intent request = shadowOf(share).getNextStartedActivityForResult().intent;
		PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
		// The spinner shows the current level only once it has been loaded from the server.
		assertTrue(waitFor(10000, () -> permission.levelSpinner.getSelectedItem() == AllowedUsers.ACCEPTED_USERS));
		permission.levelSpinner.setSelection(AllowedUsers.GUESTS.ordinal());
		permission.passwordEdit.setText("sesame");
		permission.findViewById(R.id.bSave).performClick();
		assertTrue(waitFor(10000, () -> server.getGuestLevel("alice") == BackendServer.LEVEL_GUESTS));
		assertEquals("sesame", server.getGuestPassword("alice"));
		idle();
		assertTrue(((TextView) permission.findViewById(R.id.tvGuestLink)).getText().toString()
				.contains(PermissionActivity.buildGuestUrl("sesame", Configuration2.includeGuestPwdInShareURL, true)));
		// Coming back from PermissionActivity, even when cancelled, the share screen loads the
		// guest settings again and picks up the new password.
		shadowOf(share).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertTrue(waitFor(10000, () -> "sesame".equals(share.guestPassword)));

		// Lowering to myself only asks first, so the server keeps guest level until the question
		// is answered yes.
		permission.levelSpinner.setSelection(AllowedUsers.MYSELF_ONLY.ordinal());
		permission.findViewById(R.id.bSave).performClick();
		assertEquals(BackendServer.LEVEL_GUESTS, server.getGuestLevel("alice"));
		click(DialogInterface.BUTTON_POSITIVE); // disable guest mode: yes
		assertTrue(waitFor(10000, () -> server.getGuestLevel("alice") == BackendServer.LEVEL_MYSELF_ONLY));
	}

	@Test
	public void guestUrlSmsLengthRecipientsAndMailErrors() throws Exception {
		Configuration2.setCredentials("Anna&Co", "pw");
		// The third argument URL-encodes the lower-cased username and the password, and the second
		// adds the password. An empty password gives the same link as null.
		assertEquals("http://www.bluefield.example/RealtimeTracker/index.php?viewuser=anna%26co&guestpassword=a%20b",
				PermissionActivity.buildGuestUrl("a b", true, true));
		assertEquals("http://www.bluefield.example/RealtimeTracker/index.php?viewuser=anna&co",
				PermissionActivity.buildGuestUrl("a b", false, false));
		assertEquals(PermissionActivity.buildGuestUrl(null, false, true), PermissionActivity.buildGuestUrl("", true, true));

		signIn("anna", "pw");
		// Guest access is on but has no password, so ticking the box below asks for one.
		server.setGuestAccess("anna", BackendServer.LEVEL_GUESTS, null);
		startService();
		DeviceShadows.addSmsService();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		assertTrue(waitFor(10000, () -> share.guestLevel == AllowedUsers.GUESTS));
		share.guestAccessCheckBox.setChecked(false);
		// Unchecking and checking again fires the listener; with no password it unticks the box
		// and opens the password dialog, which is declined here.
		share.guestAccessCheckBox.setChecked(true); // no guest password: offers to set one
		assertFalse(share.guestAccessCheckBox.isChecked());
		assertEquals("Guest password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(DialogInterface.BUTTON_NEGATIVE);

		share.messageEdit.setText("");
		share.findViewById(R.id.bSend).performClick();
		assertEquals("Please enter a message.", ShadowToast.getTextOfLatestToast());
		// 300 characters leave no room for the link, so appending is refused and the text stays
		// 300 characters long.
		share.messageEdit.setText("x".repeat(300));
		share.findViewById(R.id.bSend).performClick();
		assertEquals("Please enter at least one phone number or email address.", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.bAppendUrl).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot append URL because your message is "));
		assertEquals(300, share.messageEdit.length());

		ContactsField contacts = share.findViewById(R.id.contactsField);
		((ContactField) contacts.contactFields.get(0)).setContact("+49 170 1234567");
		// 307 characters are one too many, so 306 is the most an SMS send accepts. The 306
		// characters are announced as 2 SMS to 1 phone, and declining sends nothing.
		share.messageEdit.setText("x".repeat(307));
		share.findViewById(R.id.bSend).performClick();
		assertEquals("Cannot send SMS because your message is 1 characters too long.", ShadowToast.getTextOfLatestToast());
		share.messageEdit.setText("x".repeat(306));
		share.findViewById(R.id.bSend).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(" as 2 SMS to 1 phone"));
		click(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

		((ContactField) contacts.contactFields.get(0)).setContact("bob@");
		share.findViewById(R.id.bSend).performClick();
		// The address check ends in the background, so the toast is awaited, and no mail reaches
		// the server.
		assertTrue(waitFor(10000, () -> "Invalid e-mail address: bob@".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, server.getMails().size());

		share.onBackPressed(); // changed text: keep it for the next time?
		// Answering yes keeps the changed text as shareGuestUrlMessage for the next visit.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(share.isFinishing());
		assertEquals("x".repeat(306), Configuration2.shareGuestUrlMessage);
	}
}
