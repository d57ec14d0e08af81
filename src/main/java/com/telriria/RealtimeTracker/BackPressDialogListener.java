package com.telriria.RealtimeTracker;

// Dialog listener — handles the user's answer to the dialog shown when pressing back;
// YES saves the configuration before the activity is closed.
class BackPressDialogListener implements ConfirmationCallback {
    BackPressDialogListener(TrackConfigActivity activity) {
        this.activity = activity;
    }

    final TrackConfigActivity activity;

    /**
     * Every answer other than YES closes without saving. If saveConfig throws, finish is skipped
     * and the activity stays open.
     */
    public void onAnswer(ConfirmAnswer answer) {
        try {
            if (answer == ConfirmAnswer.YES) {
                this.activity.saveConfig();
            }
            // Runs after saveConfig has returned, so the save call completes before the activity
            // closes.
            this.activity.finish();
        } catch (Exception ex) {
            AppLogger.logError("Exception in TrackConfigActivity.onBackPressed", ex);
        }
    }
}
