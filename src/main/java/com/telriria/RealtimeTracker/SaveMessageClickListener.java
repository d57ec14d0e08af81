package com.telriria.RealtimeTracker;

import android.view.View;

class SaveMessageClickListener implements View.OnClickListener {

    private final ShareActivity activity;

    SaveMessageClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    /**
     * Saves the message under a name; LoadMessageClickListener offers the saved ones.
     */
    @Override
    public void onClick(View v) {
        activity.saveOrLoadMessage(true);
    }

}
