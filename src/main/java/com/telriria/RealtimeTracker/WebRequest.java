package com.telriria.RealtimeTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Data structure to store an open web request (url and parameters)
 */
class WebRequest {
	/**
	 * Starts as an empty list, never null.
	 */
	public List params = new ArrayList();
	public String url;
	public boolean forceReload;
	public boolean cacheResult;
	public TextCallback textCallback;
	public BytesCallback bytesCallback;
	/**
	 * Age in seconds up to which a cached answer serves the request; -1 for any age.
	 */
	public int maxAgeSec = -1;
	/**
	 * Asks for a JSON answer (Accept header).
	 */
	public boolean isJson = true;
}
