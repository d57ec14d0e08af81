/*
 * Applies the inverse flag captured when it was built to the private region held by the activity's
 * map manager.
 */
package com.telriria.RealtimeTracker;

class InverseRegionRunnable implements Runnable{
	final PrivateRegionCheckListener owner;
	final boolean inverse;
	InverseRegionRunnable(PrivateRegionCheckListener owner, boolean inverse){
		this.owner = owner;
		this.inverse = inverse;
	}
	
	@Override
	public void run() {
		owner.activity.mapManager.setRegionInverse(inverse);
	}
}
