/*
 * Fetches the news page from NetworkService.serverUrl on its own thread, sending client, app and
 * Android versions and the URL-encoded username as query parameters, then passes the answer to the
 * callback. Any exception skips the callback.
 */
package com.telriria.RealtimeTracker;

import android.net.Uri;
import android.os.Build;

final class NewsFetchThread extends Thread {
	final TextCallback callback;
	NewsFetchThread(TextCallback callback) {
		this.callback = callback;
	}
	public void run() {
		try {
			String answer = NetworkService.getString(NetworkService.serverUrl+"news.php?"+
						"clientversion="+Uri.encode(NetworkService.clientVersion)+
						"&appversion="+NetworkService.appVersion+
						"&username="+Uri.encode(Configuration2.getUsername())+
						"&app_id="+"rtt1"+
						"&androidversion="+Build.VERSION.SDK_INT
						,true);
			
			callback.onText(answer);
			
		}catch (Exception exc) {}
	}
}
