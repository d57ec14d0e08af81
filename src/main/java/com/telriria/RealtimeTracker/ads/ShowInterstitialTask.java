/*
 * Lets dispatchEvent run showInterstitial immediately or post it after the computed delay.
 */
package com.telriria.RealtimeTracker.ads;

class ShowInterstitialTask implements Runnable {
	
	final BaseAdHandler handler;

	ShowInterstitialTask(BaseAdHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.showInterstitial();
		
	}
}
