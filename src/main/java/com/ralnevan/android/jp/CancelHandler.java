/*
 * Cancelling the login dialog, by the back key or by a page's cancel command, is passed on to the
 * shared LoginController. If that controller is not initialized, the error is logged and not
 * thrown.
 */
package com.ralnevan.android.jp;

import android.content.DialogInterface;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Logger;

final class CancelHandler implements DialogInterface.OnCancelListener {

	final JPLoginDialog dialog;

	CancelHandler(final JPLoginDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		try {
			LoginController.getInstance().cancel();
		} catch (final SDKException ex) {
			Logger.error("JPLoginDialog", "LoginController is not initialized.", ex);
		}
	}
}
