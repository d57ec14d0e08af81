/*
 * Reads ChatActivity.current when run, not when created, and if one exists makes it check received
 * messages.
 */
package com.telriria.RealtimeTracker;

final class ChatRefreshRunnable implements Runnable {
    @Override
    public void run() {
        ChatActivity activity = ChatActivity.current;
        if (activity != null)
            activity.checkReceivedMessages();
    }
}
