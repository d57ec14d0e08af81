/*
 * On a YES answer, stops tracking, closes the main activity and starts ProcessKillThread, which
 * ends the process. Any other answer does nothing.
 */
package com.telriria.RealtimeTracker;

class ExitConfirmListener implements ConfirmationCallback {
    final GenericMapActivity mapActivity;

    ExitConfirmListener(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onAnswer(ConfirmAnswer confirmAnswer) {
        if (confirmAnswer == ConfirmAnswer.YES) {
            TrackingService.stopTracking();
            MainActivity.closeActivity();
            try {
                new ProcessKillThread(this).start();
            } catch (Throwable th) {
            }
        }
    }
}
