/*
 * Handles the answer to the missing guest password prompt. YES starts PermissionActivity for a
 * result, with request code 0, from the toggle listener's activity. Any other answer does nothing.
 * Exceptions are logged.
 */
package com.telriria.RealtimeTracker;

import android.content.Intent;

class GuestPasswordDialogListener implements ConfirmationCallback {

    private final GuestAccessToggleListener owner;

    GuestPasswordDialogListener(GuestAccessToggleListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnswer(ConfirmAnswer answer) {
        try {
            if (answer == ConfirmAnswer.YES) {
                Intent intent = new Intent(owner.activity, PermissionActivity.class);
                owner.activity.startActivityForResult(intent, 0);
            }
        } catch (Exception e) {
            AppLogger.logError("Exception in TrackConfigActivity.onBackPressed",
                    e);
        }
    }
}
