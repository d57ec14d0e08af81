package com.telriria.RealtimeTracker;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks the server for gzip answers unless the request already names its encodings.
 */
class RequestInterceptor implements HttpRequestInterceptor {

	public void process(HttpRequest request, HttpContext context) throws org.apache.http.HttpException, IOException {
		if (!request.containsHeader("Accept-Encoding")) {
			request.addHeader("Accept-Encoding", "gzip");
		}
	}
}
