package com.telriria.RealtimeTracker;

/**
 * Opens the settings at the account settings on the map activity.
 */
class RetryRunnable2 implements Runnable {
    final RetryDialogListener2 parent;

    RetryRunnable2(RetryDialogListener2 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.mapActivity.openSettings(true);
    }
}
