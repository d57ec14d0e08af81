/*
 * Click listener that hands every click on its view to ShareActivity.close.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    /**
     * The activity that is closed when this view is clicked.
     */
    private final ShareActivity activity;

    CloseClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    /**
     * Delegates every click to the activity's close.
     */
    @Override
    public void onClick(View v) {
        activity.close();
    }
}
