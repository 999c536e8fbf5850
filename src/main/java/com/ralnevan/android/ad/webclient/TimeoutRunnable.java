/*
 * Handles a WebView load timeout on the handler thread that TimeoutTask posts it to. It stops the
 * load, then reports NETWORK_ERROR for the controller's ad if the controller has a listener. After
 * that it hands the WebView back to the controller and lets the client run its own timeout
 * handling.
 */
package com.ralnevan.android.ad.webclient;

import com.ralnevan.android.ad.RalnevanAdListener;
import com.ralnevan.android.ad.RalnevanAd.ErrorCode;
import com.ralnevan.android.utils.Logger;

final class TimeoutRunnable implements Runnable
{
    final TimeoutTask timerTask;
    
    TimeoutRunnable(TimeoutTask timerTask) {
        this.timerTask = timerTask;
    }
    
    @Override
    public final void run()
    {
        Logger.warn("AdWebViewClient", "Webview loading timeout");
        Logger.verbose("AdWebViewClient", " in " + timerTask.webView.getUrl());

        timerTask.webView.stopLoading();
        // With no listener, no failure is reported, but the controller and client steps below
        // still run.
        RalnevanAdListener listener = timerTask.client.adController.getListener();
        if (listener != null) {
            listener.onFailedToReceiveAd(timerTask.client.adController.getAd(), ErrorCode.NETWORK_ERROR);
        }
        timerTask.client.adController.setWebView(timerTask.webView);
        timerTask.client.handleLoadTimeout();
    }
}
