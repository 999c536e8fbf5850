/*
 * Logout completion callback that the login web view client hands to LoginController. Both
 * outcomes do nothing, and the stored client is not read.
 */
package com.ralnevan.android.jp;

import com.ralnevan.android.Ralnevan.OnLogoutComplete;

final class LogoutCallback implements OnLogoutComplete {

	final LoginWebViewClient client;

	LogoutCallback(final LoginWebViewClient client) {
		this.client = client;
	}

	@Override
	public final void onCancel() {
	}

	@Override
	public final void onSuccess() {
	}
}
