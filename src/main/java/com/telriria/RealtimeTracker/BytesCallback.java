/*
 * Declares a callback that receives a byte array result, such as the one a WebRequest carries.
 */
package com.telriria.RealtimeTracker;

public interface BytesCallback {
	void onBytes(byte[] result);
}
