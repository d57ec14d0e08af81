/*
 * Click handler for a friend row's accept button; it passes the row's friend with ACCEPT to the
 * adapter's action listener.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class AcceptClickListener implements View.OnClickListener {

    final FriendListAdapter adapter;
    final FriendInfo item;

    AcceptClickListener(FriendListAdapter owner, FriendInfo friend){
        adapter = owner;
        item = friend;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onAction(item, FriendAction.ACCEPT);
    }
}
