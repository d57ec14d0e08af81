/*
 * Runnable that sets the map activity's status text view to an empty string when run.
 */
package com.telriria.RealtimeTracker;

class ClearTextRunnable2 implements Runnable {
    final GenericMapActivity mapActivity;

    ClearTextRunnable2(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void run() {
        this.mapActivity.statusInfoView.setText("");
    }
}
