package com.telriria.RealtimeTracker;

import android.view.View;

class ShareOptionOnClickListener implements View.OnClickListener {

    private final ShareActivity activity;

    ShareOptionOnClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    /**
     * Saves the message under a name; ShareOptionOffClickListener offers the saved ones.
     */
    @Override
    public void onClick(View v) {
        activity.saveOrLoadMessage(true);
    }

}
