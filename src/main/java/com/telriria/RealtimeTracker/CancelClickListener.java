/*
 * Click handler for a friend row's cancel button; it passes the row's friend with CANCEL_AS_MASTER
 * to the adapter's action listener.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final FriendListAdapter adapter;
    final FriendInfo item;

    CancelClickListener(FriendListAdapter owner, FriendInfo friend){
        adapter = owner;
        item = friend;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onAction(item, FriendAction.CANCEL_AS_MASTER);
    }
}
