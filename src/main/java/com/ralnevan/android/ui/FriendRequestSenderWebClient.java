/*
 * Watches ngcore commands from the friend request page and, when one reports a sent request,
 * stores its user_ids fragment list on the dialog for the dismiss listener to report.
 */
package com.ralnevan.android.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.ralnevan.android.lang.SDKException;

final class FriendRequestSenderWebClient extends PartialViewDialog.WebClient
{
  final FriendRequestSenderDialog owner;

  public FriendRequestSenderWebClient(FriendRequestSenderDialog dialog, WebView webView)
  {
    super(dialog, webView);
    this.owner = dialog;
  }

  @Override
  protected final void handleNgcoreCommand(WebView view, String url, Bundle parameters) throws SDKException
  {
    super.handleNgcoreCommand(view, url, parameters);

    if (url.startsWith("ngcore:///friend_request_sent"))
      this.owner.userIds = getFragmentList(url, "user_ids");
  }
}
