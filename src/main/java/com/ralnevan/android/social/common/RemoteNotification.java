package com.ralnevan.android.social.common;

import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.C2DMBaseReceiver;
import com.ralnevan.android.Error;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.social.RemoteNotificationApi;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

/**
 * This class has only static entry points. The private constructor keeps it from being
 * instantiated.
 */
public class RemoteNotification {

	private RemoteNotification() { }

	
	/**
	 * Displays a status bar notification for the given intent.
	 */
	public static void displayStatusBarNotification(Context context, Intent msg) {
		// The receiver is also used before Ralnevan is initialized, because a notification can
		// arrive before Ralnevan.initialize() is called. After initialization, only Japan and Korea
		// reach it.
		if(!Ralnevan.isInitialized() || Platform.isJapanRegion() || Platform.isKoreaRegion()) {
			C2DMBaseReceiver.showNotification(context, msg);
		}
	}
	
	/**
	 * Extracts the notification payload from the given intent.
	 * 
	 * @return   The payload, or null when Ralnevan is initialized for a region without remote notifications.
	 */
	public static RemoteNotificationPayload extractPayloadFromIntent(Intent msg) {
		// The gate is the same as for displaying. null comes back only when Ralnevan is initialized
		// in a region other than Japan or Korea.
		if(!Ralnevan.isInitialized() || Platform.isJapanRegion() || Platform.isKoreaRegion()) {
			return C2DMBaseReceiver.buildPayload(msg);
		}
		return null;
	}
	
	/**
	 * Returns whether remote notifications are enabled for the user.
	 * 
	 * @param listener   An instance of interface callbacks {@link RemoteNotification$OnGetRemoteNotificationsEnabledComplete}.
	 */
	public static void getRemoteNotificationsEnabled(RemoteNotification$OnGetRemoteNotificationsEnabledComplete listener) {
		// Unlike the Appdata and Leaderboard calls, this reports an error to the listener when
		// Ralnevan is not initialized. The report happens only when the listener is non-null.
		if(!Ralnevan.isInitialized()) {
			Logger.d(
					"RemoteNotification", 
					"Ralnevan system is not initialized.  Please call Ralnevan.initialize() before RemoteNotification.getRemoteNotificationsEnabled()."
			);
			if(listener != null) {
				listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
			}
		} else if(Platform.isJapanRegion()) {
			// Both regions call the same getEnabled. An initialized app in any other region gets
			// no callback.
			RemoteNotificationApi.getEnabled(listener);
		} else if(Platform.isKoreaRegion()) {
			RemoteNotificationApi.getEnabled(listener);
		}
	}
	
	/**
	 * Sends real-time push messages to the user's device.
	 * 
	 * @param userId		        The userId of the user to send to.
	 * @param payload                   An instance of {@link RemoteNotificationPayload}.
	 * @param listener                  An instance of interface callbacks {@link RemoteNotification$OnSendComplete}.
	 */
	public static void send(String userId, RemoteNotificationPayload payload, RemoteNotification$OnSendComplete listener) {
		// The initialization check comes before the region check because Platform's region is only
		// meaningful after Ralnevan.initialize().
		if(!Ralnevan.isInitialized()) {
			Logger.d(
					"RemoteNotification", 
					"Ralnevan system is not initialized.  Please call Ralnevan.initialize() before RemoteNotification.send()."
			);
			if(listener != null) {
				listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
			}
		} else if(Platform.isJapanRegion()) {
			// When initialized in a region other than Japan or Korea, the message is not sent and
			// the listener is never called.
			RemoteNotificationApi.send(userId, payload, listener);
		} else if(Platform.isKoreaRegion()) {
			RemoteNotificationApi.send(userId, payload, listener);
		}
	}
	
	/**
	 * Sets the listener that is told about received notifications.
	 */
	public static void setListener(RemoteNotification$RemoteNotificationListener listener) {
		// The listener is stored in C2DMBaseReceiver and not in this class. Before initialization
		// it is always set.
		if(!Ralnevan.isInitialized() || Platform.isJapanRegion() || Platform.isKoreaRegion()) {
			C2DMBaseReceiver.setListener(listener);
		}
	}
	
	/**
	 * Sets the client that may handle or tweak incoming notifications.
	 */
	public static void setRemoteNotificationClient(RemoteNotification$RemoteNotificationClient client) {
		// The same gate as setListener applies, so a client can be registered before
		// initialization.
		if(!Ralnevan.isInitialized() || Platform.isJapanRegion() || Platform.isKoreaRegion()) {
			C2DMBaseReceiver.setClient(client);
		}
	}
	
	/**
	 * Enables or disables remote notifications for a user.
	 * 
	 * @param   remoteNotificationsEnabled  	A boolean value indicating if remote notifications should be enabled.
	 * @param   listener                        An instance of interface callbacks {@link RemoteNotification$OnSetRemoteNotificationsEnabledComplete}.
	 */
	public static void setRemoteNotificationsEnabled(boolean remoteNotificationsEnabled, RemoteNotification$OnSetRemoteNotificationsEnabledComplete listener) {
		// The call is rejected with RALNEVAN_NOT_INITIALIZED before any region check. A null
		// listener makes this branch only log.
		if(!Ralnevan.isInitialized()) {
			Logger.d(
					"RemoteNotification", 
					"Ralnevan system is not initialized.  Please call Ralnevan.initialize() before RemoteNotification.setRemoteNotificationsEnabled()."
			);
			if(listener != null) {
				listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
			}
		} else if(Platform.isJapanRegion()) {
			// Other regions get neither a change nor a callback.
			RemoteNotificationApi.setEnabled(remoteNotificationsEnabled, listener);
		} else if(Platform.isKoreaRegion()) {
			RemoteNotificationApi.setEnabled(remoteNotificationsEnabled, listener);
		}
	}
}
