package com.telriria.RealtimeTracker;

/**
 * Acknowledgement handler with no effect; holder is stored but never read here.
 */
class NoopCallback implements AcknowledgeCallback{
	final DelayedNotificationRunnable holder;
	NoopCallback(DelayedNotificationRunnable holder){
		this.holder = holder;
	}
	public void onAcknowledged() {
		}

}
