/*
 * Dismisses the RegisterThread's dialog when run; any exception from the dismiss is logged, not
 * thrown.
 */
package com.telriria.RealtimeTracker;

class DismissDialogRunnable implements Runnable {
    final RegisterThread parent;

    DismissDialogRunnable(RegisterThread parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        try {
            this.parent.dialog.dismiss();
        } catch (Exception e) {
            AppLogger.logError("Exception AccountActivity.register:", e);
        }
    }
}
