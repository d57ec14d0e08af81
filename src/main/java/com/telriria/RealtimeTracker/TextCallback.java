/*
 * Declares a callback that receives a text result, which may be null.
 */
package com.telriria.RealtimeTracker;

public interface TextCallback {
	void onText(String result);
}
