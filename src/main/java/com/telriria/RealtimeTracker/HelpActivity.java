/*
 * Shows help by loading a fixed remote page into the WebView of the help layout; onDestroy adds
 * nothing beyond the base call.
 */
package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class HelpActivity extends Activity {
 
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("http://www.bluefield.example/RealTimeTracker/index.php?page=intro#helpstart");	    
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
