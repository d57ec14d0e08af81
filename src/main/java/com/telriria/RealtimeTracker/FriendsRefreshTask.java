/*
 * Runnable posted to FriendsActivity; it refreshes the list adapter and logs, rather than throws,
 * any exception from the refresh.
 */
package com.telriria.RealtimeTracker;

final class FriendsRefreshTask implements Runnable {
  final FriendsActivity activity;

  FriendsRefreshTask(FriendsActivity activity) {
    this.activity=activity;
  }

  @Override
  public void run() {
    try {
      activity.refreshAdapter();
    }
    catch(Exception e) {
      AppLogger.logError("Exception initFriendList1", e);
    }
  }
}
