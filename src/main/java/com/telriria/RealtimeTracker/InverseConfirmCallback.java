/*
 * Handles the answer to the inverse-region confirmation: YES runs the given runnable, and any
 * other answer unchecks the owner's check box.
 */
package com.telriria.RealtimeTracker;

class InverseConfirmCallback implements ConfirmationCallback{
	final PrivateRegionCheckListener owner;
	final Runnable runnable;
	
	InverseConfirmCallback(PrivateRegionCheckListener owner, Runnable runnable){
		this.owner = owner;
		this.runnable = runnable;
	}
	
	@Override
	public void onAnswer(ConfirmAnswer answer) {			
		if(answer != ConfirmAnswer.YES){
			owner.checkBox.setChecked(false);
		}else{
			runnable.run();
		}
	}
}
