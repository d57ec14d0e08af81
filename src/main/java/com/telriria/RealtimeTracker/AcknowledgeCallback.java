/*
 * Callback run when the user presses OK on a message dialog.
 */
package com.telriria.RealtimeTracker;

public interface AcknowledgeCallback {
	public void onAcknowledged();
}
