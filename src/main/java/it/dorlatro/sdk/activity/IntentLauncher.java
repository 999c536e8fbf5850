/*
 * Starts the held Intent from ActivityHolder's current activity whenever run executes.
 */
package it.dorlatro.sdk.activity;

import android.content.Intent;

final class IntentLauncher implements Runnable {
	private final Intent intent;

	IntentLauncher(Intent intent) {
		this.intent = intent;
	}

	public final void run() {
		ActivityHolder.activity.startActivity(intent);
	}
}
