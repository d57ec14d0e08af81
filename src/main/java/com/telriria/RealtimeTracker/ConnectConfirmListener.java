/*
 * On a YES answer to a confirmation prompt, posts a ConnectingDialogRunnable to the activity's UI
 * thread; any other answer does nothing.
 */
package com.telriria.RealtimeTracker;

class ConnectConfirmListener implements ConfirmationCallback {
	final MainActivity activity; 
	 
	ConnectConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onAnswer(ConfirmAnswer answer) {
		
		if (answer==ConfirmAnswer.YES){
			activity.runOnUiThread(new ConnectingDialogRunnable(ConnectConfirmListener.this));
		}
	}

}
