/*
 * Web client for WebDialog: page loads show and hide the owner's loading indicator through
 * WebDialog's static helpers, a dismiss_window command cancels the dialog, and many other hooks do
 * nothing here.
 */
package com.ralnevan.android.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.ralnevan.android.jp.widget.BaseWebViewClient;
import com.ralnevan.android.lang.SDKException;

public final class WebDialogWebClient extends BaseWebViewClient
{
  final WebDialog owner;

  public WebDialogWebClient(WebDialog dialog, WebView webview)
  {
    super(webview);
    this.owner = dialog;
  }

  /**
   * Notification updates are ignored by this dialog.
   */
  @Override
  protected final void onNotificationUpdate(int resourceId, int result)
  {
  }

  @Override
  protected final void handleNgcoreCommand(WebView view, String url, Bundle parameters) throws SDKException {
    super.handleNgcoreCommand(view, url, parameters);

    // Matches by prefix, so any URL starting with this command, query included, closes the dialog
    // after base handling.
    if (url.startsWith("ngcore:///dismiss_window"))
    {
      this.owner.cancel();
    }
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    return super.shouldOverrideUrlLoading(view, url);
  }

  @Override
  protected final void onLoadStart()
  {
    WebDialog.showLoading(this.owner);
  }

  @Override
  protected final void onLoadReset() {
    WebDialog.hideLoading(this.owner);
  }

  protected final void onCallbackMethod(String method)
  {
  }

  protected final void onOpenWindow(String url)
  {
  }

  protected final void onHandleMessage(String message) throws SDKException
  {
    super.onHandleMessage(message);
  }

  protected final void onRedirect(String url)
  {
  }

  protected final void onOpenBrowser(String url)
  {
  }

  protected final void onLaunchUrl(String url) {
  }

  protected final void onInvokeMethod(String method) {
  }

  protected final void onShowMessage(String message) {
  }

  protected final void onOpenUrl(String url) {
  }

  protected final void onOpenExternalUrl(String url) {
  }

  /**
   * Load errors get no handling here, and the base method is not called.
   */
  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
  }
}
