/*
 * On dismiss, looks up the callback registered under the dialog's id and passes it the user IDs
 * the web client collected, then removes the registration.
 */
package com.ralnevan.android.ui;

import android.content.DialogInterface;

import com.ralnevan.android.social.jp.Service.ListDismissListener;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Logger;

final class FriendRequestSenderDismissListener
  implements DialogInterface.OnDismissListener
{
  final FriendRequestSenderDialog owner;

  FriendRequestSenderDismissListener(FriendRequestSenderDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    Logger.debug("FriendRequestSenderDialog", "WebView dialog onDismiss");

    // The registry key is the dialog id as a decimal string, so id 7 looks up "7"; an entry of
    // another type would fail the cast.
    ListDismissListener listDismissCallback = (ListDismissListener)CallbackRegistry.getInstance().get(Integer.toString(this.owner.getDialogId()));

    if (listDismissCallback != null) {
      listDismissCallback.onDismiss(this.owner.userIds);
      CallbackRegistry.getInstance().pop(Integer.toString(this.owner.getDialogId()));
    }
    else
    {
      Logger.error("FriendRequestSenderDialog", "Invalid callback!");
    }
  }
}
