/*
 * Supplies an AcknowledgeCallback whose onAcknowledged does nothing, so handing it to any caller
 * that needs an acknowledgement leaves every piece of state unchanged.
 */
package com.telriria.RealtimeTracker;

/**
 * Acknowledgement handler with no effect; holder is stored but never read here.
 */
class NotificationAcknowledgeCallback implements AcknowledgeCallback{
	final DelayedNotificationRunnable holder;
	NotificationAcknowledgeCallback(DelayedNotificationRunnable holder){
		this.holder = holder;
	}
	public void onAcknowledged() {
		}

}
