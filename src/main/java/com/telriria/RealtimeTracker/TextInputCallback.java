package com.telriria.RealtimeTracker;

public interface TextInputCallback {
	/**
	 * text is null when cancelled, else the field content, possibly empty.
	 */
	public void onTextSubmitted(String text);
}
