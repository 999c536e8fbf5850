/*
 * Web client for the share dialog that hands each ngcore command from the page to the base
 * PartialViewDialog client.
 */
package com.ralnevan.android.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.ralnevan.android.lang.SDKException;

final class ShareMessageWebClient extends PartialViewDialog.WebClient
{
  final ShareMessageDialog owner;

  public ShareMessageWebClient(ShareMessageDialog dialog, WebView webView)
  {
    super(dialog, webView);
    this.owner = dialog;
  }

  @Override
  protected final void handleNgcoreCommand(WebView view, String url, Bundle parameters) throws SDKException
  {
    super.handleNgcoreCommand(view, url, parameters);

    if (url.startsWith("ngcore:///share_message_sent"));
  }
}
