/*
 * Receiver paired with a dashboard opened at a server path. It calls the caller's dismissal
 * callback only for a broadcast whose response_id extra matches the id issued at opening.
 */
package com.ralnevan.android.jp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.social.common.Service.OnDialogComplete;

final class UrlReceiver extends BroadcastReceiver {

	final OnDialogComplete complete;
	final JPPlatform platform;
	final String responseId;

	UrlReceiver(final JPPlatform platform, final String responseId,
			final OnDialogComplete complete) {
		this.platform = platform;
		this.responseId = responseId;
		this.complete = complete;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String receivedId = intent.getStringExtra("response_id");
		// A broadcast without the extra yields null and is ignored; a null callback is tolerated.
		if (this.responseId.equals(receivedId) && this.complete != null) {
			this.complete.onDismiss();
		}
	}
}
