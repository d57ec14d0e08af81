/*
 * Callback that receives a friend and the action chosen for it.
 */
package com.telriria.RealtimeTracker;

public interface FriendActionListener {
    public void onAction(FriendInfo friend, FriendAction action);
}
