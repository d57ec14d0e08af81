package com.telriria.RealtimeTracker;

import android.view.View;

class ShareOptionOffClickListener implements View.OnClickListener {

    private final ShareActivity activity;

    ShareOptionOffClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    /**
     * Offers the saved messages; ShareOptionOnClickListener saves the message.
     */
    @Override
    public void onClick(View v) {
        activity.saveOrLoadMessage(false);
    }
}
