/*
 * Runnable posted to the chat activity; it refreshes the receivers, then checks received messages,
 * and logs any exception instead of throwing it.
 */
package com.telriria.RealtimeTracker;

final class ChatRefreshTask implements Runnable {
  final ChatActivity activity;

  ChatRefreshTask(ChatActivity activity) {
    this.activity=activity;
  }

  @Override
  public void run() {
    try {
      activity.updateReceivers(); activity.checkReceivedMessages();
    }
    catch(Exception e) {
      AppLogger.logError("Exception initFriendList", e);
    }
  }
}
