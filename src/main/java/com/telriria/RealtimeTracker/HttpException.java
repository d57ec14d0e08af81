/*
 * Checked exception that wraps a network-level failure so that callers can tell it apart from
 * other errors.
 */
package com.telriria.RealtimeTracker;

public class HttpException extends Exception{
	public HttpException(Exception ex){
		super(ex);
	}

}
