/*
 * Cancelable dialog hosting a web view whose client shows the base dialog's loading indicator
 * while pages load and cancels the dialog on a dismiss_window command; the back key walks page
 * history before closing.
 */
package com.ralnevan.android.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.JpBaseDialog;
import com.ralnevan.android.jp.widget.BankWebView;

public final class WebDialog extends JpBaseDialog
{
  /**
   * Static, so every WebDialog passes the same size to setupContentView.
   */
  private static float[] windowSize = { 250.0F, 250.0F };
  private WebView webView;
  private WebDialogWebClient webClient;

  public WebDialog(Context context)
  {
    super(context);
    // The context must be an Activity, or this cast throws.
    setOwnerActivity((Activity)context);
    this.webView = new BankWebView(getOwnerActivity());
    this.webClient = new WebDialogWebClient(this, this.webView);
    this.webView.setWebViewClient(this.webClient);
  }

  // Lets the web client toggle the loading indicator of the base dialog.
  static void showLoading(WebDialog dialog) {
    dialog.setLoadingVisible(true);
  }

  static void hideLoading(WebDialog dialog) {
    dialog.setLoadingVisible(false);
  }

  public final void loadUrl(String s) {
    this.webClient.loadUrl(s);
  }

  @Override
  public final boolean dispatchKeyEvent(KeyEvent event) {
    // Events Platform flags as long presses are swallowed before any other handling.
    if (Platform.shouldSuppressLongPress(event)) {
      return true;
    }
    // Key code 4 is back and action 1 is key up: release goes back one page, or cancels when there
    // is no history, and the event is consumed either way.
    if ((event.getKeyCode() == 4) && (event.getAction() == 1) && (this.webView != null))
    {
      if (this.webView.canGoBack()) {
        this.webView.goBack();
      } else {
        cancel();
      }

      return true;
    }

    return super.dispatchKeyEvent(event);
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setupContentView(this.webView, windowSize);
    setCancelable(true);
  }
}
