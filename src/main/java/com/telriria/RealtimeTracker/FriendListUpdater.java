package com.telriria.RealtimeTracker;

import java.util.ArrayList;
import java.util.List;

public class FriendListUpdater {
  public static List friends = new ArrayList();

  /**
   * set friends
   * @param friends
   */
  public static void setFriends(List friends) {
    // A null list is ignored and the previous list is kept.
    if(friends!=null) {
      FriendListUpdater.friends = friends;
    }
    else {
      return;
    }
    // Refresh ChatActivity, after saving FriendListUpdater.friends
    boolean init = ChatActivity.friends==null;
    ChatActivity.friends=friends;
    ChatActivity chatActivity = ChatActivity.current;
    // The chat list is only initialised when ChatActivity had no list before; later updates just
    // swap the reference.
    if(init && chatActivity != null) {
      // Initialize the chat's friend list the first time friends are set
      chatActivity.runOnUiThread(new ChatRefreshTask(chatActivity));
    }
    // Refresh FriendsActivity since the friends list is now set. Only if
    // FriendsActivity is already active
    FriendsActivity friendsActivity = FriendsActivity.activeInstance;
    if(friendsActivity!=null) {
      friendsActivity.runOnUiThread(new FriendsRefreshTask(friendsActivity));
    }
  }
}
