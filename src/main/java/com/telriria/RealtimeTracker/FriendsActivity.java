/*
 * Shows the user's friends in a list and turns taps, context-menu choices and options-menu choices
 * into friend actions. Location actions (map, external app, navigation) end the activity with a
 * result that carries the tracked user's id and the action name. Accept, deny, cancel, add and
 * visibility actions each show a modal progress dialog and start a background task. The list is
 * first filled from the cached FriendListUpdater.friends, and LoadFriendAuthorizationsTask then
 * loads it from the server. The static activeInstance is set only between onResume and onPause.
 */
package com.telriria.RealtimeTracker;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class FriendsActivity extends ListActivity{
	/**
	 * Non-null only while this activity is resumed, because onPause clears it, so code that reads
	 * it gets null whenever the screen is not in the foreground.
	 */
	public static FriendsActivity activeInstance = null;
	private FriendListAdapter friendsAdapter = null;
	/**
	 * Backing list of rows. refreshAdapter copies it into the adapter, and loadFriendList may
	 * replace the whole list with the result of buildFriendList.
	 */
	List<FriendInfo> friends = new ArrayList<FriendInfo>();
	TextView videoPreviewLink;
	View emptyView = null;
	private int orientation;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custom_list_activity_view);
		videoPreviewLink = (TextView) this.findViewById(R.id.tvVideoPreviewLink);
		
		orientation = this.getResources().getConfiguration().orientation;
		emptyView = findViewById(R.id.EmptyList); 
		// A search intent that launched the activity starts a friend request for the query right
		// away, before the list is loaded.
		handleSearchIntent(getIntent());
		
		// The adapter gets its own empty list, so rows reach it only through refreshAdapter.
		friendsAdapter = new FriendListAdapter(this, R.layout.listview_row_friends,new ArrayList<FriendInfo>(),createFriendActionListener());
		setListAdapter(friendsAdapter);
		registerForContextMenu(getListView());
		
		videoPreviewLink.setText(Html.fromHtml(getText(R.string.videoPreviewAsHtmlLink).toString()));
		videoPreviewLink.setOnClickListener(new AddFirstFriendClickListener(this));
		videoPreviewLink.setVisibility(View.GONE);
		
		// A non-forced load: the cache is used first, and the server fetch runs either way.
		loadFriendList(false);
		
	}
	
	
	@Override protected void onListItemClick(ListView l, View v, int position,long id) {
		// A plain tap always asks for SHOW_ON_MAP, which shows a toast instead of finishing when
		// no location is known.
		performAction(friendsAdapter.getItem(position), FriendAction.SHOW_ON_MAP);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		// Entries depend on four authorization flags, and each entry id is a FriendAction ordinal
		// that onContextItemSelected maps back. For example, a friend who requested access that is
		// not yet granted gets "Accept friend request" and "Deny friend request".
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		FriendInfo item = friendsAdapter.getItem(info.position);
		menu.setHeaderTitle("Select");
		String text = item.username;
		String shortenedText = null;
		if (text.length() > 8) {
			shortenedText = item.username.substring(0, Math.min(6,item.username.length())) + "...";
		}
	
		if (!item.ownUserRequestedAuthorization)
		    menu.add(0, FriendAction.REQUEST_AUTH.ordinal(), 0, "Add as friend");
		
		if (item.friendRequestedAuthorization) {
		    if (!item.friendAuthRequestGranted)
		    	menu.add(0, FriendAction.ACCEPT.ordinal(), 0, "Accept friend request");
		    String denyText = "Deny friend request";
		    if (item.friendAuthRequestGranted)
		    	denyText = "Remove me from user's map";
		    menu.add(0, FriendAction.CANCEL_AS_MASTER.ordinal(), 0, denyText);
		}
		if (item.ownUserRequestedAuthorization) {
			String cancelText = "Cancel my request";
			if (item.ownUserAuthRequestGranted) {
				cancelText = "Remove user from my map";
			}
		    menu.add(0, FriendAction.CANCEL_AS_FRIEND.ordinal(), 0, cancelText);
		}
		// Location entries need our own request to be granted and a matched TrackedUser, which
		// refreshAdapter or buildFriendList attaches.
		if (item.ownUserRequestedAuthorization && item.ownUserAuthRequestGranted && item.user != null) {
		    menu.add(0, FriendAction.SHOW_ON_MAP.ordinal(), 0, "Follow on map");
		    menu.add(0, FriendAction.SHOW_ON_EXTERNAL_APP.ordinal(), 0, "Send to external app");
		    menu.add(0, FriendAction.LAUNCH_GOOGLE_NAVIGATION.ordinal(), 0, "Launch Google Navigation");
		}
		
		// One toggle entry whose id and label follow disabledByFriend: a disabled friend offers
		// SET_VISIBLE, any other offers SET_INVISIBLE.
		if (item.ownUserRequestedAuthorization && item.ownUserAuthRequestGranted)
			menu.add(0, item.disabledByFriend ? FriendAction.SET_VISIBLE.ordinal() : FriendAction.SET_INVISIBLE.ordinal(), 0, item.disabledByFriend ? "Set user visible" : "Set user invisible");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Any exception, including one thrown from performAction, is only logged, and the
		// selection is still reported as handled by returning true.
		try{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			FriendInfo friend = friendsAdapter.getItem(info.position);
			FriendAction selectedAction = null;
			// Menu ids were built from ordinals, so this linear search turns an id back into its
			// FriendAction.
			for (FriendAction action : FriendAction.values()) {
				if (action.ordinal() == item.getItemId()) {
					selectedAction = action;
					break;
				}
			}
			performAction(friend, selectedAction);
		}catch(Exception e){
			AppLogger.logError("Exception in FriendsActivity.onContextItemSelected", e);
		}
		return true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    // update the Intent on this Activity so that later calls to getIntent()
	    // will return this one 
	    setIntent(intent);
	
	    // check the Intent, which may contain search information 
	    handleSearchIntent(intent);
	}
	
	private void handleSearchIntent(Intent intent) {
	    // Only search intents matter here, and the search query is used as the exact username to
	    // request.
	    if (Intent.ACTION_SEARCH.equals(intent.getAction()))  {
	        String query = intent.getStringExtra(SearchManager.QUERY);
	        searchFriends(query);
	    }
	}

	void searchFriends(String username) {
		// Both the search path and REQUEST_AUTH send the friend request through this method,
		// handing the progress dialog to the task.
		ProgressDialog progress = ProgressDialog.show(this, "", "Please wait...");
		new SendFriendRequestTask(this, username, progress).execute();
	}
	
	private void setFriendVisibility(long friendUserId, boolean hidden) {
		ProgressDialog progress = ProgressDialog.show(this, "", "Please wait...");
		new FriendVisibilityTask(this, friendUserId, hidden, progress).execute();
		
	}
	
	/**
	 * Location actions need both user and lastPoint. Without them, a toast lists the likely reasons
	 * and the activity stays open.
	 */
	void performAction(FriendInfo friend, FriendAction action) {
		// The reply methods differ only in their flags: ACCEPT sends accepted=true,
		// friendContext=false; CANCEL_AS_MASTER sends false, false; CANCEL_AS_FRIEND sends false,
		// true.
		switch (action) {
		case ACCEPT:
			respondToFriendRequest(friend.userId, true, false);
			break;
		case REQUEST_AUTH:
			searchFriends(friend.username);
			break;
		case CANCEL_AS_MASTER:
			respondToFriendRequest(friend.userId, false, false);
			break;
		case CANCEL_AS_FRIEND:
			respondToFriendRequest(friend.userId, false, true);
			break;
		case SHOW_ON_MAP:
		case LAUNCH_GOOGLE_NAVIGATION:
		case SHOW_ON_EXTERNAL_APP:
			// The toast collects every reason that applies. A pending own request plus a friend
			// disabled by the user gives "Location not available. User has not yet authorized your
			// request. You need to set the user visible."
			if (friend.user == null || friend.user.lastPoint == null) {
				String msg = "Location not available.";
				if (friend.ownUserRequestedAuthorization && !friend.ownUserAuthRequestGranted) {
					msg += " User has not yet authorized your request.";
				}
				if (friend.disabledByFriend) {
					msg += " You need to set the user visible.";
				}
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
			else {
				Intent result = new Intent();
		    	// The extras hold the TrackedUser's id and the enum name, for example
		    	// "SHOW_ON_MAP", for the activity that started this one.
		    	result.putExtra("friendId", friend.user.userId);
		    	result.putExtra("selectedEvent", action.toString());
		    	
	    		setResult(RESULT_OK, result);
	    		finish();
			}
			break;
		case SET_INVISIBLE:
			setFriendVisibility(friend.userId, true);
			break;
		case SET_VISIBLE:
			setFriendVisibility(friend.userId, false);
			break;
		}
	}
	
	private FriendActionListener createFriendActionListener() {
		return new FriendActionForwarder(this);
	}
	
	private void respondToFriendRequest(long friendUserId, boolean accepted,
			boolean friendContext) {
		ProgressDialog progress = ProgressDialog.show(this, "", "Please wait...");
		new FriendReplyTask(this, friendUserId, friendContext, accepted, progress).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activeInstance = this;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		activeInstance = null;
	}
	
	/**
	 * Only redraws from data already held and never fetches from the server.
	 */
	public void reloadIfEmpty() {
		if (friends == null || friends.size() == 0) {
			refreshAdapter();
		}
	}
	
	public void refreshAdapter(){
		if(friends != null){
			// Links each friend to the newest TrackedUser with the same userId. Friends with no
			// match keep whatever user they had before.
			List<TrackedUser> users = FriendListUpdater.friends;
			if(users != null){
				for (TrackedUser user : users){
					for(FriendInfo f : friends){
						if(user.userId == f.userId){
							f.user = user;
						}
					}
				}
			}
			// Clearing and re-adding every row keeps the adapter in step with friends, including
			// removals.
			friendsAdapter.clear();
			for(FriendInfo f : friends){
				friendsAdapter.add(f);
			}
			friendsAdapter.notifyDataSetChanged();
		}
	}
	
	private List<FriendInfo> buildFriendList() {
		List<FriendInfo> list = new ArrayList<FriendInfo>();
		String myUsername = Configuration2.getUsername();
		// Returns an empty list when no username is configured, when there is no cache yet, or
		// when the adapter already has rows.
		if(myUsername == null) return list;
		List<TrackedUser> trackedUsers = FriendListUpdater.friends;
		if(trackedUsers == null || !friendsAdapter.isEmpty()) return list;
		for(TrackedUser user : trackedUsers){
			// The own account is skipped. Every other cached user is shown as a mutual, granted
			// friend until the server load replaces these entries.
			if(user.username.equals(myUsername)) continue;

			FriendInfo friend = new FriendInfo();
			friend.friendAuthRequestGranted = true;
			friend.user = user;
			friend.friendRequestedAuthorization = true;
			friend.ownUserAuthRequestGranted = true;
			friend.ownUserRequestedAuthorization = true;
			friend.userId = user.userId;
			friend.username = user.username;
			list.add(friend);
		}
		return list;
	}
	
	public void loadFriendList(boolean forceReload){
		// Seeds from the cache only on a first, non-forced load, so a forced reload keeps the
		// current rows while it fetches.
		if(!forceReload && friends.size()==0){
			friends = buildFriendList();
			refreshAdapter();
		}
		
		View loadingDisplay = findViewById(R.id.LoadingDisplay);
		ProgressDialog dialog = null;
		// A blocking dialog appears on a forced reload or when nothing is shown yet. For example,
		// with three cached friends and no force, the inline loading view is shown instead.
		if(forceReload || friends.size()==0){
			dialog = ProgressDialog.show(this, "", "Connecting to server...");
		}
		if(dialog == null){
			loadingDisplay.setVisibility(View.VISIBLE);
		}
		// The task receives both the dialog, which may be null, and the inline loading view.
		new LoadFriendAuthorizationsTask(this, dialog, loadingDisplay).execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.friend_menu, menu);
		MenuItem miTutorial = menu.findItem(R.id.miVideoTutorial);
		// The tutorial entry is hidden when no "addfriend" video info is configured.
		MediaInfo video = Configuration2.getVideoInfo("addfriend");
		if (video == null) {
			miTutorial.setVisible(false);
		}
			
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.miVideoTutorial:
			MainActivity.startVideo(this, "addfriend");
			break;
		case R.id.miAddFriend:

			// Entering a username here leads to the same friend-request flow through
			// UsernameInputListener.
			AlertDialogUtil.showInputDialog(this,
					"Add friend",
					"Please enter your friend's exact username.",
					new UsernameInputListener(this), EditorInfo.IME_ACTION_GO);

			break;
		case R.id.miReloadFriendList:
			loadFriendList(true);
			
			break;
		case R.id.miBuyFriendSlots:
			startActivity(new Intent(this, BuyFriendPermissionActivity.class));
			
			break;
		}

		// The superclass is called for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}
	
}
