/*
 * One-shot gate guarded by its own monitor: signal opens it and wakes waiters, and awaitAndRearm
 * passes once and closes it again.
 */
package com.telriria.RealtimeTracker;

public class SignalLatch {
	private boolean blocked = true;
	
	public void waitFor(int timeout_milis) {
		synchronized(this) {
			try {
				wait(timeout_milis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void awaitAndRearm() {
		synchronized(this) {
			// A signal sent before this call makes it return at once.
			if( blocked ) {
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			blocked = true;
		}
	}

	public void signal() {
		synchronized(this){
			blocked = false;
			notifyAll();
		}
	}
	
	
}
