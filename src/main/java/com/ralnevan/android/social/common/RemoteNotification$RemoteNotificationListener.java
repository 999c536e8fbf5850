/*
 * Single-method callback that RemoteNotification.setListener hands to C2DMBaseReceiver, taking a
 * Context and the received Intent.
 */
package com.ralnevan.android.social.common;

import android.content.Context;
import android.content.Intent;

public interface RemoteNotification$RemoteNotificationListener {
	void handleReceive(Context context, Intent data); 
}
