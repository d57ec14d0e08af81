/*
 * Runnable that destroys its WebView when run; AdmobAdProvider.destroyWebView posts it after a 10
 * or 35 second delay.
 */
package com.telriria.RealtimeTracker.ads;

import android.webkit.WebView;

class WebViewDestroyer implements Runnable {
    final AdmobAdProvider owner;
    final WebView webView;


    WebViewDestroyer(AdmobAdProvider owner, WebView webView) {
        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.destroy();
    }
}
