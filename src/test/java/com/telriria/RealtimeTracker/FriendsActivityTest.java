/*
 * Robolectric tests of the friends screen against the test server. They cover loading and
 * labelling the list, sending and answering friend requests, hiding and removing friends, error
 * cases, and the paths from the list to following a friend on the map or messaging one. Helpers
 * read rows and context menus from the ListView, which Robolectric lays out only after
 * populateItems. entry reads the server's record to confirm that each action landed.
 */
package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FriendsActivityTest extends SocialTest {

	private FriendsActivity open() throws Exception {
		FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		// The loading view is GONE once the request has ended, whether it succeeded or not.
		// populateItems then creates the row views so getChildAt works.
		assertTrue(waitFor(10000, () -> activity.findViewById(R.id.LoadingDisplay).getVisibility() == View.GONE));
		shadowOf(activity.getListView()).populateItems();
		return activity;
	}

	private static String row(FriendsActivity activity, int position) {
		View row = activity.getListView().getChildAt(position);
		// Joins the row's top and bottom text as "name: status", for example "name: You can see
		// each other.".
		return ((TextView) row.findViewById(R.id.toptext)).getText() + ": " + ((TextView) row.findViewById(R.id.bottomtext)).getText();
	}

	/** The titles of the row's context menu; chooses the one titled choice, if given. */
	private static String menu(FriendsActivity activity, int position, String choice) {
		// A long click opens the row's context menu, which then is the latest AlertDialog that
		// choose reads.
		activity.getListView().getChildAt(position).performLongClick();
		return choose(choice);
	}

	/** The titles of the context menu shown last; chooses the one titled choice, if given. */
	static String choose(String choice) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = dialog.getListView();
		StringBuilder titles = new StringBuilder();
		// All titles are collected even after a match. A null choice matches none, and repeated
		// titles would each be clicked.
		for (int i = 0; i < items.getCount(); i++) {
			String title = String.valueOf(items.getItemAtPosition(i));
			titles.append(title).append(';');
			if (title.equals(choice)) {
				shadowOf(items).performItemClick(i);
			}
		}
		return titles.toString();
	}

	/** The friendship flags of alice's entry for other, as the server keeps them. */
	private JSONObject entry(String other) {
		// Null when the server holds no entry for other, which the tests use to confirm a denial
		// or removal.
		JSONArray list = server.getFriendInfos("alice");
		for (int i = 0; i < list.length(); i++) {
			if (list.optJSONObject(i).optString("username").equals(other)) {
				return list.optJSONObject(i);
			}
		}
		return null;
	}

	/** Runs an action and waits until the server holds its result and the list came back. */
	private void act(FriendsActivity activity, Runnable action, java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Reset first so that a toast from an earlier action cannot satisfy the wait.
		ShadowToast.reset();
		action.run();
		// Both the result toast and the reloaded list are awaited before the server-side check
		// runs.
		assertTrue(waitFor(10000, () -> ShadowToast.getLatestToast() != null
				&& activity.findViewById(R.id.LoadingDisplay).getVisibility() == View.GONE));
		assertTrue(done.call());
		// The rows are laid out again so that later row and menu calls read the reloaded list.
		shadowOf(activity.getListView()).populateItems();
	}

	private static void click(FriendsActivity activity, int position, int button) {
		// Presses a button inside the row, such as R.id.bAccept or R.id.bCancel.
		activity.getListView().getChildAt(position).findViewById(button).performClick();
	}

	private void addFriendByName(FriendsActivity activity, String name) {
		// The add-friend dialog's view is the EditText for the name, and confirming it sends the
		// request in the background.
		shadowOf(activity).clickMenuItem(R.id.miAddFriend);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the click queued, but the server's answer still needs waitFor.
		idle();
	}

	@Test
	public void loadsTheListFromTheServer() throws Exception {
		startService();
		server.addUser("bob", "pw");
		server.addUser("carol", "pw");
		server.addFriendship("alice", "bob", true);
		server.addFriendship("bob", "alice", true);
		// A false flag leaves this incoming request unanswered, so its row asks to accept or deny.
		server.addFriendship("carol", "alice", false);
		FriendsActivity activity = open();
		assertEquals(2, activity.getListView().getCount());
		assertEquals("bob: You can see each other.", row(activity, 0));
		assertEquals("carol: Please accept or deny.", row(activity, 1));
	}

	@Test
	public void sendsAFriendRequest() throws Exception {
		startService();
		server.addUser("bob", "pw");
		FriendsActivity activity = open();
		// The name is typed with a capital letter, while the server entry checked afterwards is in
		// lower case.
		addFriendByName(activity, "Bob");
		assertTrue(waitFor(10000, () -> activity.getListView().getCount() == 1));
		assertTrue(entry("bob").getBoolean("ownUserRequestedAuthorization"));
		assertEquals("Request was sent successfully. Your friend has to authorize your request.", ShadowToast.getTextOfLatestToast());
		// the same from the search box
		server.addUser("carol", "pw");
		// An ACTION_SEARCH intent carrying the name as its query sends the same request without
		// the dialog.
		Robolectric.buildActivity(FriendsActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(android.app.SearchManager.QUERY, "carol")).setup();
		assertTrue(waitFor(10000, () -> entry("carol") != null));
	}

	@Test
	public void acceptsDeniesHidesShowsAndRemoves() throws Exception {
		startService();
		for (String name : new String[] { "bob", "carol", "dave" }) {
			server.addUser(name, "pw");
			server.addFriendship(name, "alice", false);
		}
		server.addFriendship("alice", "bob", true);
		server.addFriendship("bob", "alice", true);
		FriendsActivity activity = open();
		// Rows 1 and 2 hold the two unanswered requests. Accepting sets a flag on the server, and
		// denying removes the entry.
		act(activity, () -> click(activity, 1, R.id.bAccept), () -> entry("carol").getBoolean("friendAuthRequestGranted"));
		act(activity, () -> click(activity, 2, R.id.bCancel), () -> entry("dave") == null);
		// The menu action sets disabled_by_friend, and while it is set the row adds "(invisible)"
		// after the name.
		act(activity, () -> menu(activity, 0, "Set user invisible"), () -> entry("bob").getBoolean("disabled_by_friend"));
		assertEquals("bob (invisible): You can see each other.", row(activity, 0));
		act(activity, () -> menu(activity, 0, "Set user visible"), () -> !entry("bob").getBoolean("disabled_by_friend"));
		// Removing the friend from the map clears ownUserRequestedAuthorization but keeps the
		// entry, so the row stays with the one-way text.
		act(activity, () -> menu(activity, 0, "Remove user from my map"), () -> !entry("bob").getBoolean("ownUserRequestedAuthorization"));
		assertEquals("bob: User can see you. You cannot see user.", row(activity, 0));
	}

	@Test
	public void loadAndRequestErrors() throws Exception {
		FriendsActivity stopped = open();
		// Without the service the load fails, a toast gives the reason and the empty-list view
		// shows.
		assertEquals("Connecting to server failed. Please start the service.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, stopped.findViewById(R.id.EmptyList).getVisibility());
		startService();
		server.addUser("bob", "pw");
		server.addUser("carol", "pw");
		// A limit of 1, together with the request already sent to another user, makes the next
		// request reach the maximum.
		server.setMaxFriends("alice", 1);
		server.addFriendship("alice", "carol", false);
		FriendsActivity activity = open();
		// An empty name is refused before any request is sent, so the toast is checked without
		// waiting.
		addFriendByName(activity, "");
		assertEquals("This username is not valid", ShadowToast.getTextOfLatestToast());
		addFriendByName(activity, "nobody");
		assertTrue(waitFor(10000, () -> "User not found".equals(ShadowToast.getTextOfLatestToast())));
		addFriendByName(activity, "bob");
		// The limit is reported in a dialog titled "Maximum reached", and no entry is created on
		// the server.
		assertTrue(waitFor(10000, () -> "Maximum reached".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertFalse(entry("bob") != null);
		// Accepting that dialog starts BuyFriendPermissionActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(BuyFriendPermissionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void followsAFriendOnTheMap() throws Exception {
		startService();
		server.addUser("bob", "pw");
		server.addFriendship("alice", "bob", true);
		// The position is 125000 ms old, that is 2 min 5 s, so the friend's row begins with "2
		// min".
		server.addPosition("bob", 48.1, 11.5, 10, "gps", System.currentTimeMillis() - 125000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GenericMapActivity map = (GenericMapActivity) main.getLocalActivityManager().getActivity("map");
		assertTrue(waitFor(10000, () -> FriendListUpdater.friends.size() == 2));
		shadowOf(map).clickMenuItem(R.id.miFriends);
		ShadowActivity shadowMain = Shadow.extract(main);
		// The Friends menu item starts FriendsActivity for a result through MainActivity, which
		// hosts the tabs, so the intent and request code are read from MainActivity's shadow.
		ShadowActivity.IntentForResult started = shadowMain.getNextStartedActivityForResult();
		FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class, started.intent).setup().get();
		assertTrue(waitFor(10000, () -> activity.findViewById(R.id.LoadingDisplay).getVisibility() == View.GONE));
		shadowOf(activity.getListView()).populateItems();
		assertTrue(row(activity, 0), row(activity, 0).startsWith("bob: 2 min"));
		// Tapping a friend who has a position finishes the screen with a result for the map.
		shadowOf(activity.getListView()).performItemClick(0);
		assertTrue(activity.isFinishing());
		// as ActivityGroup hands a child's result to the child (the test's tab shadows give it no id)
		shadowOf(map).callOnActivityResult(started.requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		// Once the map receives that result, it follows the friend, and the follow label is set to
		// the username.
		assertEquals("bob", map.mapManager.overlay.mapState.followLabel);
	}

	@Test
	public void messagesAFriend() throws Exception {
		startService();
		server.addUser("bob", "pw");
		server.addFriendship("alice", "bob", true);
		server.addFriendship("bob", "alice", true);
		server.addPosition("bob", 48.1, 11.5, 10, "gps", System.currentTimeMillis());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GenericMapActivity map = (GenericMapActivity) main.getLocalActivityManager().getActivity("map");
		assertTrue(waitFor(10000, () -> FriendListUpdater.friends.size() == 2));
		main.getTabHost().setCurrentTab(1);
		ChatActivity chat = (ChatActivity) main.getLocalActivityManager().getActivity("chat");
		// Two receivers show that the Messages tab already holds the friend. Switching back and
		// idling returns to the map before the menu opens.
		assertTrue(waitFor(10000, () -> ((android.widget.Spinner) chat.findViewById(R.id.cbReceiver)).getCount() == 2));
		main.getTabHost().setCurrentTab(0);
		idle();
		// Entry 1 of the friend list is the friend here, as the receiver selected afterwards
		// shows.
		map.showFriendContextMenu(map.findViewById(R.id.bService), (TrackedUser) FriendListUpdater.friends.get(1));
		// Choosing "Send message" switches to the Messages tab with that friend selected as the
		// receiver.
		choose("Send message");
		idle();
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals("bob", ((ChatReceiver) ((android.widget.Spinner) chat.findViewById(R.id.cbReceiver)).getSelectedItem()).username);
	}

	@Test
	public void menusAndTextsFollowTheAuthorizationFlags() throws Exception {
		startService();
		for (String name : new String[] { "bob", "carol", "dave", "erin" }) {
			server.addUser(name, "pw");
		}
		server.addFriendship("alice", "bob", true);
		server.addFriendship("bob", "alice", true);
		server.addFriendship("carol", "alice", false);
		server.addFriendship("alice", "dave", false);
		server.addFriendship("alice", "erin", true);
		FriendsActivity activity = open();
		assertEquals("bob: You can see each other.", row(activity, 0));
		// A mutual friend offers both removal choices and hiding.
		assertEquals("Remove me from user's map;Remove user from my map;Set user invisible;", menu(activity, 0, null));
		assertEquals("carol: Please accept or deny.", row(activity, 1));
		assertEquals(View.VISIBLE, activity.getListView().getChildAt(1).findViewById(R.id.bAccept).getVisibility());
		// An unanswered incoming request offers adding back, accepting and denying, and its row
		// shows the accept button.
		assertEquals("Add as friend;Accept friend request;Deny friend request;", menu(activity, 1, null));
		assertEquals("dave: Waiting for authorization.", row(activity, 2));
		assertEquals(View.GONE, activity.getListView().getChildAt(2).findViewById(R.id.bAccept).getVisibility());
		// The user's own unanswered request offers only cancelling, and its row has no accept
		// button.
		assertEquals("Cancel my request;", menu(activity, 2, null));
		assertEquals("erin: User cannot see you. You can see user.", row(activity, 3));
		// no position to follow: the reason is told and the screen stays
		shadowOf(activity.getListView()).performItemClick(2);
		assertEquals("Location not available. User has not yet authorized your request.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// "Add as friend" asks to see the user
		act(activity, () -> menu(activity, 1, "Add as friend"), () -> entry("carol").getBoolean("ownUserRequestedAuthorization"));
	}
}
