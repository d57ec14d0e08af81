package com.telriria.RealtimeTracker;

import android.view.View;

class ShareSecondaryClickListener implements View.OnClickListener {

    private final ShareActivity activity;

    ShareSecondaryClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    /**
     * Delegates every click to the activity's handleSecondaryAction.
     */
    @Override
    public void onClick(View v) {
        activity.handleSecondaryAction();
    }
}
