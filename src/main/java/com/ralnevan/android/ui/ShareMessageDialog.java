/*
 * Partial-view dialog for sharing a message; its web client handles commands from the page and its
 * dismiss listener notifies the callback registered under the dialog id.
 */
package com.ralnevan.android.ui;

import android.content.Context;

import com.ralnevan.android.jp.widget.BankWebView;

public final class ShareMessageDialog extends PartialViewDialog
{
  public ShareMessageDialog(Context context, int dialogType)
  {
    super(context, dialogType);
    setOnDismissListener(new ShareMessageDismissListener(this));
  }

  @Override
  protected final void initWebView() {
    BankWebView webView = new BankWebView(getOwnerActivity());
    setWebClient(new ShareMessageWebClient(this, webView));
    setWebView(webView);
  }
}
