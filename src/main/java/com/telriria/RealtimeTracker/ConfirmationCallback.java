/*
 * Receives the answer chosen in a confirmation dialog built by AlertDialogUtil.
 */
package com.telriria.RealtimeTracker;

public interface ConfirmationCallback {
	public void onAnswer(ConfirmAnswer answer);
}
