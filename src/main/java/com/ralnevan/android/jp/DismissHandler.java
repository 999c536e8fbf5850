/*
 * On dismissal, clears the back history of the dialog's first web view, so the back key cannot
 * return to pages from an earlier showing.
 */
package com.ralnevan.android.jp;

import android.content.DialogInterface;

final class DismissHandler implements DialogInterface.OnDismissListener {

	final JPLoginDialog dialog;

	DismissHandler(final JPLoginDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onDismiss(final DialogInterface dialog) {
		this.dialog.clearWebHistory();
	}
}
