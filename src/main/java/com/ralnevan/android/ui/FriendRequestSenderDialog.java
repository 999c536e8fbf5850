/*
 * Partial-view dialog for sending friend requests: its web client stores the IDs of a sent request
 * in userIds, and its dismiss listener hands them to the registered callback.
 */
package com.ralnevan.android.ui;

import android.content.Context;

import com.ralnevan.android.jp.widget.BankWebView;

import java.util.ArrayList;

public final class FriendRequestSenderDialog extends PartialViewDialog
{
  ArrayList userIds;

  public FriendRequestSenderDialog(Context context, int dialogId)
  {
    super(context, dialogId);
    // Starts empty, so dismissing before any send reports no IDs.
    this.userIds = new ArrayList();
    setOnDismissListener(new FriendRequestSenderDismissListener(this));
  }

  @Override
  protected final void initWebView() {
    BankWebView webView = new BankWebView(getOwnerActivity());
    setWebClient(new FriendRequestSenderWebClient(this, webView));
    setWebView(webView);
  }
}
