/*
 * Handles a confirmation answer for ShareActivity: YES starts PermissionActivity for a result with
 * request code 0, and any other answer finishes the activity. Exceptions from either branch are
 * caught and logged.
 */
package com.telriria.RealtimeTracker;

import android.content.Intent;

class PermissionRequestConfirmListener implements ConfirmationCallback {

    private final ShareActivity activity;

    PermissionRequestConfirmListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnswer(ConfirmAnswer answer) {
        try {
            if (answer == ConfirmAnswer.YES) {
                Intent i = new Intent(activity, PermissionActivity.class);
                activity.startActivityForResult(i, 0);
            } else {
                // go back
                activity.finish();
            }
        } catch (Exception e) {
            AppLogger.logError("Exception in TrackConfigActivity.onBackPressed",
                    e);
        }
    }
}
