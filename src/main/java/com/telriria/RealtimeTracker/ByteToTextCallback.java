package com.telriria.RealtimeTracker;

/**
 * Converts bytes to text and calls a text based callback 
 */
final class ByteToTextCallback implements BytesCallback {
	final TextCallback target;
	ByteToTextCallback(TextCallback target) {
		this.target = target;
	}
	public void onBytes(byte[] result) {
		try {
			// Null bytes are passed on as null text. All other bytes are decoded as UTF-8.
			String answer = result==null? null : new String(result, "UTF-8");
			target.onText(answer);
		}catch (Exception exc) {
			AppLogger.logError("Exception on addWebRequestText", exc);
		}
	}
}
