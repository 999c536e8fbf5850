/*
 * On dismiss, fetches the listener registered under the dialog's id as a decimal string, calls its
 * onDismiss and then removes it; with none registered it only logs an error.
 */
package com.ralnevan.android.ui;

import android.content.DialogInterface;

import com.ralnevan.android.social.jp.Service.DismissListener;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Logger;

final class ShareMessageDismissListener
  implements DialogInterface.OnDismissListener
{
  final ShareMessageDialog owner;

  ShareMessageDismissListener(ShareMessageDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    Logger.debug("ShareMessageDialog", "WebView dialog onDismiss");

    DismissListener crossPromotionCoreCallback = (DismissListener)CallbackRegistry.getInstance().get(Integer.toString(this.owner.getDialogId()));

    if (crossPromotionCoreCallback != null) {
      crossPromotionCoreCallback.onDismiss();
      // Popping after the call means the entry stays if onDismiss throws.
      CallbackRegistry.getInstance().pop(Integer.toString(this.owner.getDialogId()));
    }
    else
    {
      Logger.error("ShareMessageDialog", "Invalid callback!");
    }
  }
}
