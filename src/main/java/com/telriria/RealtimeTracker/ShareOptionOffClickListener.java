package com.telriria.RealtimeTracker;

import android.view.View;

class ShareOptionOffClickListener implements View.OnClickListener {

    private final ShareActivity activity;

    ShareOptionOffClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    /**
     * Turns the share option off; ShareOptionOnClickListener turns it on.
     */
    @Override
    public void onClick(View v) {
        activity.setShareOption(false);
    }
}
