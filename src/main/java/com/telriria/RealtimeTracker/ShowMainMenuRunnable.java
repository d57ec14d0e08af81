/*
 * Calls highlightTab(null) on the map activity's parent, which must be a MainActivity or the cast
 * throws.
 */
package com.telriria.RealtimeTracker;

class ShowMainMenuRunnable implements Runnable {
    final GenericMapActivity mapActivity;

    ShowMainMenuRunnable(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void run() {
        ((MainActivity) this.mapActivity.getParent()).highlightTab(null);
    }
}
