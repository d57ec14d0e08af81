package com.telriria.RealtimeTracker;

import android.view.View;

class SendMessageClickListener implements View.OnClickListener {

    private final ShareActivity activity;

    SendMessageClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    /**
     * Delegates every click to the activity's sendMessage.
     */
    @Override
    public void onClick(View v) {
        activity.sendMessage();
    }
}
