package com.telriria.RealtimeTracker;

import android.view.View;

class ShareOptionOnClickListener implements View.OnClickListener {

    private final ShareActivity activity;

    ShareOptionOnClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    /**
     * Turns the share option on; ShareOptionOffClickListener turns it off.
     */
    @Override
    public void onClick(View v) {
        activity.setShareOption(true);
    }

}
