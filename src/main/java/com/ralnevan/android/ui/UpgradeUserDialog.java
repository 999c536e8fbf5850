/*
 * A PartialViewDialog whose web view is a BankWebView driven by UpgradeWebViewClient, and whose
 * dismissal is reported through the UpgradeDismissListener attached in the constructor.
 */
package com.ralnevan.android.ui;

import android.content.Context;

import com.ralnevan.android.jp.widget.BankWebView;

public final class UpgradeUserDialog extends PartialViewDialog
{
	public UpgradeUserDialog(Context context, int theme)
	{
		super(context, theme);
		setOnDismissListener(new UpgradeDismissListener(this));
	}

	@Override
	protected final void initWebView()
	{
		BankWebView bankwebview = new BankWebView(getOwnerActivity());
		setWebClient(new UpgradeWebViewClient(this, bankwebview));
		setWebView(bankwebview);
	}
}
