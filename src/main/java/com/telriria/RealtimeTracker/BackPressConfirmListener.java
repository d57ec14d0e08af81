/*
 * Handles a confirmation answer for ShareActivity: YES calls saveChanges, and any other answer
 * finishes the activity. Exceptions from either call are caught and logged, not rethrown.
 */
package com.telriria.RealtimeTracker;

class BackPressConfirmListener implements ConfirmationCallback {

    private final ShareActivity activity;

    BackPressConfirmListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnswer(ConfirmAnswer answer) {
        try {
            if (answer == ConfirmAnswer.YES)
                activity.saveChanges();
            else {
                // go back
                activity.finish();
            }
        } catch (Exception e) {
            AppLogger.logError("Exception in TrackConfigActivity.onBackPressed",
                    e);
        }
    }
}
