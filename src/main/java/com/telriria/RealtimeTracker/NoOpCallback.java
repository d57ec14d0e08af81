package com.telriria.RealtimeTracker;

/**
 * The plain message dialog needs an acknowledge callback, but acknowledging requires no action.
 */
class NoOpCallback implements AcknowledgeCallback {
    final DelayedMessageRunnable parentRunnable;

    NoOpCallback(DelayedMessageRunnable parentRunnable) {
        this.parentRunnable = parentRunnable;
    }

    @Override
    public void onAcknowledged() {
    }
}
