/*
 * TimerTask that does no timeout work on the Timer's thread; it posts a TimeoutRunnable to the
 * client's timeoutHandler, so the handling runs on that handler's thread.
 */
package com.ralnevan.android.ad.webclient;

import android.webkit.WebView;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
    
    final AdWebViewClient client;
    final WebView webView;
    
    TimeoutTask(AdWebViewClient client, WebView webView) {
        this.client = client;
        this.webView = webView;
    }
    
    @Override
    public final void run() {
        client.timeoutHandler.post(new TimeoutRunnable(this));
    }
}
