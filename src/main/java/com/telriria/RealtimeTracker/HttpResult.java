/*
 * Outcome of one HTTP call: the status code, the body as a String or a byte[], and optionally a
 * client kept open for reuse.
 */
package com.telriria.RealtimeTracker;

public class HttpResult{
	
	public int statusCode;
	public Object body;
	public Object client;

}
