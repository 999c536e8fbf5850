/*
 * On dismiss, fetches the inviter callback registered under the dialog's id as a decimal string,
 * calls its onDismiss, then removes the registration; a missing callback is only logged.
 */
package com.ralnevan.android.ui;

import android.content.DialogInterface;

import com.ralnevan.android.social.common.Service.OnPlayerInviterComplete;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Logger;

final class PlayerInviterDismissListener
  implements DialogInterface.OnDismissListener
{
  final PlayerInviterDialog owner;

  PlayerInviterDismissListener(PlayerInviterDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    Logger.debug("PlayerInviterDialog", "WebView dialog onDismiss");

    OnPlayerInviterComplete inviterCallback = (OnPlayerInviterComplete)CallbackRegistry.getInstance().get(Integer.toString(this.owner.getDialogId()));

    if (inviterCallback != null) {
      inviterCallback.onDismiss();
      // Removal follows the call and happens only when found, so the web client can use the same
      // entry until the dialog closes.
      CallbackRegistry.getInstance().pop(Integer.toString(this.owner.getDialogId()));
    }
    else
    {
      Logger.error("PlayerInviterDialog", "Invalid callback!");
    }
  }
}
