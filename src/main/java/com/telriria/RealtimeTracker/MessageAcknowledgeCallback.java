/*
 * Holds the DelayedMessageRunnable it was made with; onAcknowledged neither reads that reference
 * nor does anything else.
 */
package com.telriria.RealtimeTracker;

/**
 * The plain message dialog needs an acknowledge callback, but acknowledging requires no action.
 */
class MessageAcknowledgeCallback implements AcknowledgeCallback {
    final DelayedMessageRunnable parentRunnable;

    MessageAcknowledgeCallback(DelayedMessageRunnable parentRunnable) {
        this.parentRunnable = parentRunnable;
    }

    @Override
    public void onAcknowledged() {
    }
}
