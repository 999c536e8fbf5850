/*
 * Web client for the upgrade dialog. After the base class handles an ngcore command, an
 * upgrade_callback command has its status parameter read and closes the dialog. Page load errors
 * are logged before the normal handling runs.
 */
package com.ralnevan.android.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.UrlUtils;

final class UpgradeWebViewClient extends PartialViewDialog.WebClient
{
	public UpgradeWebViewClient(UpgradeUserDialog upgradeuserdialog, WebView webview)
	{
		super(upgradeuserdialog, webview);
		dialog = upgradeuserdialog;
	}

	@Override
	protected final void handleNgcoreCommand(WebView webview, String s, Bundle bundle)
		throws SDKException
	{
		super.handleNgcoreCommand(webview, s, bundle);
		if (s.startsWith("ngcore:///upgrade_callback"))
		{
			String s1 = UrlUtils.parseUrlToBundle(s).getString("status");
			// Only an "error" status is logged, and the dialog is cancelled for any status that
			// reaches this point. Cancelling also dismisses it, so UpgradeDismissListener then
			// runs the registered callback.
			if (!s1.equals("success") && !s1.equals("already_upgraded") && !s1.equals("cancel") && s1.equals("error"))
				Logger.error("UpgradeUserDialog", "Error. User upgrade failed.");
			dialog.cancel();
		}
	}

	@Override
	public final void onReceivedError(WebView webview, int i, String s, String s1)
	{
		Logger.debug("UpgradeUserDialog", (new StringBuilder("onReceivedError")).append(i).append(":").append(s).append(":").append(s1).toString());
		super.onReceivedError(webview, i, s, s1);
	}

	final UpgradeUserDialog dialog;
}
