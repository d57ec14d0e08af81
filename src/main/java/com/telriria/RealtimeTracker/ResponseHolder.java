package com.telriria.RealtimeTracker;

/**
 * Helper data structure to wait for a result of a web request
 */
class ResponseHolder {
	String text = null;
	/**
	 * Set after text is stored, so text is complete once ready is true. Text itself can still be
	 * null.
	 */
	boolean ready = false;
}
