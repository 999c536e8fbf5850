/*
 * Partial-view dialog for inviting players, with the back key disabled; its web client reports
 * sent invites and its dismiss listener reports closing to the registered callback.
 */
package com.ralnevan.android.ui;

import android.content.Context;

import com.ralnevan.android.jp.widget.BankWebView;

public final class PlayerInviterDialog extends PartialViewDialog
{
  public PlayerInviterDialog(Context context, int dialogId)
  {
    super(context, dialogId);
    setOnDismissListener(new PlayerInviterDismissListener(this));
    disableBackKey();
  }

  @Override
  protected final void initWebView() {
    BankWebView webView = new BankWebView(getOwnerActivity());
    setWebClient(new PlayerInviterWebClient(this, webView));
    setWebView(webView);
  }
}
