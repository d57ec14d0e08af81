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
    ChatActivity cActivity = ChatActivity.current;
    // The chat list is only initialised when ChatActivity had no list before; later updates just
    // swap the reference.
    if(init && cActivity != null) {
      // Initialize the chat's friend list the first time friends are set
      cActivity.runOnUiThread(new ChatRefreshTask(cActivity));
    }
    // Refresh FriendsActivity since the friends list is now set. Only if
    // FriendsActivity is already active
    FriendsActivity f = FriendsActivity.activeInstance;
    if(f!=null) {
      f.runOnUiThread(new FriendsRefreshTask(f));
    }
  }
}
