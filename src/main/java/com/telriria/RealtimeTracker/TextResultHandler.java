package com.telriria.RealtimeTracker;

/**
 * Stores the result of a web request
 */
final class TextResultHandler implements TextCallback {
	final ResponseHolder holder;
	TextResultHandler(ResponseHolder holder) {
		this.holder = holder;
	}
	public void onText(String result) {
		// Text is stored before ready is raised.
		this.holder.text = result;
		this.holder.ready = true;
	}
}
