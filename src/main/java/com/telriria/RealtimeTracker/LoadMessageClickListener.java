/*
 * Button listener that passes every click to the share activity's saveOrLoadMessage with false,
 * the load direction of that shared method.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class LoadMessageClickListener implements View.OnClickListener {

    private final ShareActivity activity;

    LoadMessageClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    /**
     * Offers the saved messages; SaveMessageClickListener saves the message.
     */
    @Override
    public void onClick(View v) {
        activity.saveOrLoadMessage(false);
    }
}
