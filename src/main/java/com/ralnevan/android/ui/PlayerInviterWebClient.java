/*
 * Checks every ngcore command from the invite page after base handling, and when one reports sent
 * or invited users, passes the inv_list fragment list to the callback registered under the dialog
 * id.
 */
package com.ralnevan.android.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service.OnPlayerInviterComplete;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Logger;

final class PlayerInviterWebClient extends PartialViewDialog.WebClient
{
  final PlayerInviterDialog owner;

  public PlayerInviterWebClient(PlayerInviterDialog dialog, WebView webView)
  {
    super(dialog, webView);
    this.owner = dialog;
  }

  @Override
  protected final void handleNgcoreCommand(WebView view, String url, Bundle parameters) throws SDKException
  {
    super.handleNgcoreCommand(view, url, parameters);

    // Fetched per command and not removed, so each invite report reaches the same callback; with
    // none registered the command gets only base handling.
    OnPlayerInviterComplete inviterCallback = (OnPlayerInviterComplete)CallbackRegistry.getInstance().get(Integer.toString(this.owner.getDialogId()));

    if (inviterCallback == null) {
      Logger.error("PlayerInviterDialog", "Invalid callback!");

      return;
    }

    if ((url.startsWith("ngcore:///invitation_sent")) || (url.startsWith("ngcore:///users_invited")))
      inviterCallback.onInviteSent(getFragmentList(url, "inv_list"));
  }
}
