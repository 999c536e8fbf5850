/*
 * Bridges the dialog's WebView to the dialog and the controller. Load start and reset toggle the
 * dialog's loading indicator. Page finishes, errors, path commands and three kinds of purchase URL
 * are forwarded to the WebDialogController singleton, while login, session and OAuth commands are
 * only logged. A failed load first replaces the page with a localized message and then reports an
 * Error carrying the WebView's code and description.
 */
package com.ralnevan.android.jp;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralnevan.android.Error;
import com.ralnevan.android.WebDialogController;
import com.ralnevan.android.jp.widget.BaseWebViewClient;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.StringUtils;

import java.util.HashMap;

public final class WebDialogClient extends BaseWebViewClient {

    final JPWebDialog dialog;

    public WebDialogClient(JPWebDialog dialog, WebView webView) {
        super(webView);
        this.dialog = dialog;
    }

    /**
     * Progress updates are ignored; loading is shown or hidden only through onLoadStart and
     * onLoadReset.
     */
    @Override
    protected final void onNotificationUpdate(int first, int second) {
    }

    /**
     * Reset and start are the only two places that drive the dialog's loading indicator.
     */
    @Override
    protected final void onLoadReset() {
        dialog.setLoadingVisible(false);
    }

    @Override
    protected final void onLoadStart() {
        dialog.setLoadingVisible(true);
    }

    @Override
    protected final void onLoginSdkOut(String command) {
        Logger.warn("JPWebDialog", (new StringBuilder("Cannot handle login sdk out command:")).append(command).toString());
    }

    /**
     * Logout is delegated to BaseWebViewClient.handleLogout, and its SDKException propagates.
     */
    @Override
    protected final void onLogout(String command) throws SDKException {
        super.handleLogout(command);
    }

    @Override
    protected final void handleNgcoreCommand(WebView webview, String url, Bundle bundle) throws SDKException
    {
        // The base handling runs first, then the URL path minus one leading slash becomes the
        // command and the encoded fragment becomes its parameters. For a URL with path
        // /users_picked the command is users_picked, so the controller's listeners are notified
        // and then the dialog is dismissed.
        super.handleNgcoreCommand(webview, url, bundle);
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path.indexOf("/") == 0)
            path = path.substring(1, path.length());
        String fragment = uri.getEncodedFragment();
        HashMap params = parseParams(fragment);
        WebDialogController.getInstance().handleOnNgCommand(path, params);
        // Only these two commands close the dialog here, and only after listeners have seen them.
        if (path.equals("users_picked") || path.equals("users_invited"))
            dialog.dismiss();
    }

    @Override
    protected final void onSessionCallback(String command) {
        Logger.warn("JPWebDialog", "Cannot handle session response command:");
        Logger.verbose("JPWebDialog", (new StringBuilder("command=")).append(command).toString());
    }

    @Override
    protected final void onOauthCallback(String command) {
        Logger.warn("JPWebDialog", "Cannot handle token update command:");
        Logger.verbose("JPWebDialog", (new StringBuilder("command=")).append(command).toString());
    }

    protected final void handleLoginComplete(String command) {
    }

    @Override
    protected final void onLoginSession(String command) {
        Logger.warn("JPWebDialog", "Cannot handle SSO login command:");
        Logger.verbose("JPWebDialog", (new StringBuilder("command=")).append(command).toString());
    }

    @Override
    protected final void onIabPurchase(String url) throws SDKException {
        WebDialogController.getInstance().handleCoinPurchase(url);
    }

    @Override
    protected final void onTstorePurchase(String url) throws SDKException {
        WebDialogController.getInstance().handleTStorePurchase(url);
    }

    @Override
    protected final void onOllehPurchase(String url) throws SDKException {
        WebDialogController.getInstance().handleOllehPurchase(url);
    }

    @Override
    protected final void onLoginCancel(String command) {
        Logger.warn("JPWebDialog", "Cannot handle login cancel command:");
        Logger.verbose("JPWebDialog", (new StringBuilder("command=")).append(command).toString());
    }

    @Override
    public final void onPageFinished(WebView webview, String url) {
        // The base class finishes its processing before the controller's listeners hear of the
        // page, and SDKException from getInstance is logged and swallowed.
        super.onPageFinished(webview, url);
        try {
            WebDialogController.getInstance().handleOnPageFinished(url);
        } catch (SDKException e) {
            Logger.error("JPWebDialog", "could not invoke WebDialogController.handleOnPageFinished()", e);
        }
    }

    @Override
    public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
        // The failing page is replaced by a generated HTML message with a localized title and
        // text. The error is then passed on, so listeners' onError runs before that message page
        // finishes.
        String html = ApiClientFactory.buildMessageHtml(StringUtils.localize("\u30CD\u30C3\u30C8\u30EF\u30FC\u30AF\u30A8\u30E9\u30FC"), StringUtils.localize("\u30A4\u30F3\u30BF\u30FC\u30CD\u30C3\u30C8\u63A5\u7D9A\u3092\u78BA\u8A8D\u3057\u3066\u304F\u3060\u3055\u3044\u3002\u6709\u52B9\u306A\u5834\u5408\u3001\u6642\u9593\u3092\u304A\u3044\u3066\u304B\u3089\u304A\u8A66\u3057\u4E0B\u3055\u3044\u3002"), false);
        webview.loadData(html, "text/html; charset=utf-8", "UTF-8");
        Error error = new Error();
        error.setCode(errorCode);
        error.setDescription(description);
        reportError(error);
    }

    /**
     * Static, so JPWebDialog's timeout callback can call it through its webClient. SDKException
     * from getInstance is logged and the error is dropped.
     */
    public static final void reportError(Error error) {
        try {
            WebDialogController.getInstance().handleOnError(error);
        } catch (SDKException e) {
            Logger.error("JPWebDialog", "could not invoke WebDialogController.handleOnError()", e);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return super.shouldOverrideUrlLoading(webView, url);
    }
}
