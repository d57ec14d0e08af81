/*
 * Robolectric tests of the Messages tab: sending to a friend and to website viewers, a message
 * arriving from the server with its notification, the font size setting, and the rules of the
 * receiver list. Tests that need friends first start the service and add friendships on the
 * server. They then wait until the friend list has arrived and the receiver spinner is enabled.
 */
package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatActivityTest extends SocialTest {
	private MainActivity main;

	/** The Messages tab, once the friends came from the server. */
	private ChatActivity openChat() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(1);
		idle();
		ChatActivity chat = (ChatActivity) main.getLocalActivityManager().getActivity("chat");
		// Waits up to 20 s, longer than the other waits, until both the friend list is set and the
		// receiver spinner is enabled.
		assertTrue(waitFor(20000, () -> ChatActivity.friends != null && receivers(chat).isEnabled()));
		return chat;
	}

	private static Spinner receivers(ChatActivity chat) {
		return (Spinner) chat.findViewById(R.id.cbReceiver);
	}

	private static void send(ChatActivity chat, int receiver, String text) {
		// Position 0 is the website viewers entry and position 1 is the first friend, as
		// messageListRules checks.
		receivers(chat).setSelection(receiver);
		((EditText) chat.findViewById(R.id.tbSendMessage)).setText(text);
		chat.findViewById(R.id.bSendMessage).performClick();
	}

	private static String shown(ChatActivity chat) {
		// Removes each timestamp prefix made of a four-digit year, month, day, then hours,
		// minutes, seconds and a space, so texts compare independently of the clock.
		return ((TextView) chat.findViewById(R.id.tvMessages)).getText().toString().replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ", "");
	}

	private void befriendBob() {
		server.addUser("bob", "pw");
		// Entries in both directions, each marked true, make the friend one of the receivers.
		server.addFriendship("alice", "bob", true);
		server.addFriendship("bob", "alice", true);
	}

	@Test
	public void sendsToAFriendAndToWebsiteViewers() throws Exception {
		startService();
		befriendBob();
		ChatActivity chat = openChat();
		send(chat, 1, "hi bob");
		send(chat, 0, "hi all");
		// Sending is asynchronous, so the test waits until the friend's inbox and the viewers'
		// list each hold exactly one message.
		assertTrue(waitFor(10000, () -> server.getInbox("bob").size() == 1 && server.getViewerMessages("alice").size() == 1));
		assertEquals("hi bob", server.getInbox("bob").get(0).optString("message"));
		assertEquals("hi all", server.getViewerMessages("alice").get(0).optString("message"));
		// The local list shows both messages in sending order, each from "you" and naming its
		// receiver.
		assertEquals("you => bob: hi bob\nyou => website viewers: hi all\n", shown(chat));
	}

	@Test
	public void receivesAMessage() throws Exception {
		startService();
		org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		server.sendViewerMessage("alice", "hello alice");
		NetworkService.requestRefresh(); // as the push that tells of a new message does
		TextView chatTab = (TextView) main.getTabWidget().getChildTabViewAt(1);
		// The Messages tab's background takes the checked colour once the message has been fetched
		// while the map tab shows.
		assertTrue(waitFor(10000, () -> ((ColorDrawable) chatTab.getBackground()).getColor() == 0xFFFF872A));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the id R.string.foreground_service_started, and its
		// ticker names the sender as a website viewer.
		android.app.Notification notification = shadowOf(notifications).getNotification(R.string.foreground_service_started);
		assertEquals("Message from Website viewer: hello alice", notification.tickerText.toString());
		// a tap on the notification opens the Messages tab
		controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
		idle();
		// The saved intent went to the running MainActivity rather than to a new one, and after
		// idling the Messages tab, index 1, is current.
		assertEquals(1, main.getTabHost().getCurrentTab());
		ChatActivity chat = (ChatActivity) main.getLocalActivityManager().getActivity("chat");
		assertTrue(waitFor(10000, () -> shown(chat).equals("Website viewer => you: hello alice\n")));
	}

	@Test
	public void setsTheFontSize() throws Exception {
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
		shadowOf(chat).clickMenuItem(R.id.miSetFontSize);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("20");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The stored size is exactly 20 while the TextView reports 18. The test pins both values,
		// and also that a new screen opens at 18.
		assertEquals(20f, Configuration2.getTextSize(chat), 0f);
		assertEquals(18f, ((TextView) chat.findViewById(R.id.tvMessages)).getTextSize(), 0f);
		ChatActivity next = Robolectric.buildActivity(ChatActivity.class).setup().get();
		assertEquals(18f, ((TextView) next.findViewById(R.id.tvMessages)).getTextSize(), 0f);
	}

	@Test
	public void messageListRules() throws Exception {
		// without the service nothing is sent
		ChatActivity alone = Robolectric.buildActivity(ChatActivity.class).setup().get();
		// Built on its own, without MainActivity and before the service is started.
		send(alone, 0, "lost");
		assertEquals("Please start the service first.", ShadowToast.getTextOfLatestToast());
		startService();
		befriendBob();
		server.setNickname("bob", "Bobby");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
		// The spinner stays disabled until the friends have arrived.
		assertTrue(waitFor(20000, () -> receivers(chat).isEnabled()));
		// website viewers first, then the friends without oneself
		assertEquals(2, receivers(chat).getCount());
		assertEquals("Message to website viewers", receivers(chat).getItemAtPosition(0).toString());
		// The friend is listed under the nickname set on the server rather than under the
		// username.
		assertEquals("Message to Bobby (mobile)", receivers(chat).getItemAtPosition(1).toString());
		// blank text is not sent
		send(chat, 1, "   ");
		// Nothing was sent or shown, so the empty-list text remains.
		assertEquals("No messages.", shown(chat));
		// a message arriving while the tab shows appears at once, under the sender's nickname
		server.sendViewerMessage("alice", "from the web");
		NetworkService.requestRefresh();
		assertTrue(waitFor(10000, () -> shown(chat).equals("Website viewer => you: from the web\n")));
		send(chat, 1, "hi");
		// A sent message appears locally at once, before the server holds it, which is why the
		// inbox is awaited only afterwards.
		assertEquals("Website viewer => you: from the web\nyou => Bobby: hi\n", shown(chat));
		assertTrue(waitFor(10000, () -> server.getInbox("bob").size() == 1));
		// Only the friend received the reply; the viewers' list stays empty.
		assertTrue(server.getViewerMessages("alice").isEmpty());
	}
}
