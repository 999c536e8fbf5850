/*
 * Shows web content in a dialog whose BankWebView is driven by a WebDialogClient built in the
 * constructor and shared by every load. loadUrl first pushes the LoadOptions timeout, show and
 * clearFingerprint settings into that client, then hands it the URL. A timeout is reported through
 * WebDialogClient.reportError as a code-500 Error. onCreate sizes the content by device type and
 * forwards dismissal to the WebDialogController singleton.
 */
package com.ralnevan.android.jp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ralnevan.android.Error;
import com.ralnevan.android.LoadOptions;
import com.ralnevan.android.Platform;
import com.ralnevan.android.WebDialogController;
import com.ralnevan.android.jp.widget.BankWebView;
import com.ralnevan.android.jp.widget.Callback;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.DeviceInfo;
import com.ralnevan.android.utils.Logger;

public final class JPWebDialog extends JpBaseDialog {

    WebView webView2;
    WebDialogClient webClient;

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException. The
     * owner activity is set first because the BankWebView is built from getOwnerActivity().
     */
    public JPWebDialog(Context context) throws SDKException {
        super(context);
        setOwnerActivity((Activity) context);
        webView2 = new BankWebView(getOwnerActivity());
        webClient = new WebDialogClient(this, webView2);
        webView2.setWebViewClient(webClient);
    }
    
    /**
     * The callback reads webView2 and webClient when it fires, not when it is created, so it logs
     * the URL current at timeout. The code-500 Error then goes through reportError to the
     * controller's listeners.
     */
    private void startTimeout(int timeout){
        if (webClient != null) {
            webClient.setTimeout(timeout);
            webClient.setTimeoutCallback(new Callback() {
                @Override
                public final void onComplete() {
                    String current = "";
                    if (webView2 != null)
                        current = webView2.getUrl();
                    
                    Logger.error("JPWebDialog", "WebView is timeout!");
                    Logger.verbose("JPWebDialog", " in "+current);

                    Error error = new Error();
                    error.setCode(500);
                    error.setDescription("Error.  Request timeout.");

                    if (webClient != null)
                        webClient.reportError(error);
                }
            }); 
        }
    }
    
    /**
     * useTimeout passes 10000 to startTimeout, otherwise 0. With null options none of these client
     * settings change, so the values from the previous call stay in effect. show() runs before the
     * URL is handed to the client.
     */
    public final void loadUrl(String url, LoadOptions options) {
        if (options != null) {
            if (options.useTimeout) {
                startTimeout(10000);
            }
            else{
                startTimeout(0);
            }
            if (options.show == true) {
                this.show();
            }
            boolean clearFingerprint = options.clearFingerprint;
            if (webClient != null) {
                webClient.setClearFingerprint(clearFingerprint);
            }
        }
        webClient.loadUrl(url);
    }

    public final void stopLoading() {
        if (webClient != null) {
            webClient.stopLoading();
        }
    }
    
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event)
    {
        // Key events that Platform.shouldSuppressLongPress flags are consumed here by returning
        // true, so the base dialog never sees them.
        return Platform.shouldSuppressLongPress(event) ? true : super.dispatchKeyEvent(event);
    }
    
    @Override
    protected final void onCreate(Bundle aBundle)
    {      
        super.onCreate(aBundle);

        float[] sizeF;
        // largeSizes and smallSizes are inherited from JpBaseDialog, and the tablet check picks
        // which one sizes the web view.
        if (DeviceInfo.isTablet())
            sizeF = largeSizes;
        else
            sizeF = smallSizes;

        setupContentView(webView2, sizeF);      
        setCancelable(cancelable);
        // Each dismissal, by the user or by code, reaches handleOnDismiss on the controller
        // singleton, which notifies the registered listeners.
        setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public final void onDismiss(DialogInterface dialog)
            {
                Logger.info("OnDismissListener", "onDismiss");
                try {
                    WebDialogController.getInstance().handleOnDismiss();
                } catch (SDKException e1) {
                    Logger.error("JPWebDialog","could not invoke WebDialogController.handleOnDismiss()", e1);
                }
            }
        });
    }
}
