/*
 * When the upgrade dialog is dismissed, this runs the completion callback stored in
 * CallbackRegistry under the dialog's id and then removes it from the registry. If no entry is
 * stored under that id, it only logs an error.
 */
package com.ralnevan.android.ui;

import android.content.DialogInterface;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Logger;

final class UpgradeDismissListener
	implements DialogInterface.OnDismissListener
{

	@Override
	public final void onDismiss(DialogInterface dialoginterface)
	{
		Logger.debug("UpgradeUserDialog", "WebView dialog onDismiss");
		// The key is the dialog id as a decimal string, the same form CallbackRegistry.push
		// produces, so id 3 is looked up as "3".
		Ralnevan.OnUpgradeDialogComplete onupgradedialogcomplete = (Ralnevan.OnUpgradeDialogComplete)CallbackRegistry.getInstance().get(Integer.toString(dialog.getDialogId()));
		if (onupgradedialogcomplete != null)
		{
			onupgradedialogcomplete.onDismiss();
			Logger.debug("UpgradeUserDialog", (new StringBuilder("Now callback ")).append(Integer.toString(dialog.getDialogId())).append(" is poped").toString());
			CallbackRegistry.getInstance().pop(Integer.toString(dialog.getDialogId()));
		} else
		{
			Logger.error("UpgradeUserDialog", "Invalid callback!");
		}
	}

	UpgradeDismissListener(UpgradeUserDialog upgradeuserdialog)
	{
		dialog = upgradeuserdialog;
	}

	final UpgradeUserDialog dialog;
}
