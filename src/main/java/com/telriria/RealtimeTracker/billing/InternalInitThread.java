/*
 * Finishes a successful setup on a new thread. It processes the inventory and drops the listener's
 * request, and only after that marks setup complete and no longer in progress.
 */
package com.telriria.RealtimeTracker.billing;

class InternalInitThread extends Thread {
	final SetupListener listener;
	
	InternalInitThread(SetupListener listener, String name) {
		super(name);
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.manager.reevaluateInventory(listener.request);
		listener.request = null;
		listener.manager.setupComplete = true;
		listener.manager.setupInProgress = false;
	}
}
