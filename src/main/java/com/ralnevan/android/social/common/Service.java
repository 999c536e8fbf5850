package com.ralnevan.android.social.common;

import android.graphics.Rect;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.social.JPService;
import com.ralnevan.android.social.BalanceButton;
import com.ralnevan.android.utils.Logger;

import java.util.List;

/**
 * The Ralnevan Service class that enables the developer to show the platform
 * dashboard, invite players and other related features.
 */
public final class Service {

	/**
	 * Returns null outside the Japan and Korea regions; both regions go through JPService.
	 */
	public static BalanceButton getBalanceButton(int x, int y) {
		BalanceButton balanceButton = null;
		if (Platform.isJapanRegion()) {
			balanceButton = JPService.getBalanceButton(x, y);
		} else if (Platform.isKoreaRegion()) {
			balanceButton = JPService.getBalanceButton(x, y);
		}
		return balanceButton;
	}
	
	/**
	 * Same region rule as the coordinate overload: null when neither region applies.
	 */
	public static BalanceButton getBalanceButton(Rect position) {
		BalanceButton balanceButton = null;
		if (Platform.isJapanRegion()) {
			balanceButton = JPService.getBalanceButton(position);
		} else if (Platform.isKoreaRegion()) {
			balanceButton = JPService.getBalanceButton(position);
		}
		return balanceButton;
	}

	/**
	 * Launches the partner application on the Ralnevan Platform.
	 * 
	 * @param callback
	 *            Specify the callback for receiving launch results.
	 * @see OnDialogComplete
	 */
	public static void launchPortalApp(final OnDialogComplete callback) {
		// Outside both regions nothing happens and the callback is never invoked.
		if (Platform.isJapanRegion()) {
			JPService.launchPortal(callback);
		} else if (Platform.isKoreaRegion()) {
			JPService.launchPortal(callback);
		}
	}

	/**
	 * Shows the player invitation view on the UI thread.
	 * 
	 * @param ralnevanUserId
	 *            The user Id passed to the inviter.
	 * @param token
	 *            The token passed to the inviter.
	 * @param callback
	 *            Callback to receive invitation results.
	 */
	public static void openPlayerInviter(final String ralnevanUserId,
			final String token, final OnPlayerInviterComplete callback) {
		// Logs the token in plain text at debug level.
		Logger.debug("Service", "openPlayerInviter: " + ralnevanUserId + ", "
				+ token + ")");
		// Needs a current activity in ActivityStorage; the region check runs on the UI thread,
		// after this method has returned.
		ActivityStorage.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				if (Platform.isJapanRegion()) {
					JPService.showPlayerInviter(ralnevanUserId, token, callback);
				} else if (Platform.isKoreaRegion()) {
					JPService.showPlayerInviter(ralnevanUserId, token, callback);
				}
			}
		});
	}

	/**
	 * Show the Ralnevan profile page of the user with the specified ralnevanUserId.
	 * 
	 * @param ralnevanUserId
	 *            The user ID on Ralnevan.
	 * @param callback
	 *            Callback to receive profile view results.
	 */
	public static void openUserProfile(final String ralnevanUserId,
			final OnDialogComplete callback) {
		// Outside both regions the callback is never invoked.
		if (Platform.isJapanRegion()) {
			JPService.openUserProfile(ralnevanUserId, callback);
		} else if (Platform.isKoreaRegion()) {
			JPService.openUserProfile(ralnevanUserId, callback);
		}
	}

	/**
	 * Shows the Bank UI.
	 *
	 * @param callback
	 *            Callback to receive Bank UI results.
	 */
	public static void showBankUi(final OnDialogComplete callback) {
		// Calls consumeOrphanedReceipts instead of opening a bank view, and does nothing outside
		// both regions.
		if (Platform.isJapanRegion()) {
			JPService.consumeOrphanedReceipts(callback);
		} else if (Platform.isKoreaRegion()) {
			JPService.consumeOrphanedReceipts(callback);
		}
	}

	/**
	 * Launches the partner application on the Ralnevan Platform.
	 * 
	 * @param callback
	 *            Specify the callback for receiving launch results.
	 * 
	 * @see OnDialogComplete
	 */
	public static void showCommunityUI(final OnDialogComplete callback) {
		// Unlike launchPortalApp, this has no region check and always calls JPService.
		JPService.launchPortal(callback);

	}

	/**
	 * Callback used by {@link Service#showBankUi(OnDialogComplete)},
	 * {@link Service#launchPortalApp(OnDialogComplete)} and the other methods
	 * taking an {@link OnDialogComplete}.
	 */
	public interface OnDialogComplete {
		
		/**
		 * Invoked when dialog has been dismissed.
		 */
		public void onDismiss();
	}

	/**
	 * Callback passed to
	 * {@link Service#openPlayerInviter(String, String, OnPlayerInviterComplete)}
	 * to receive the results produced by the player inviter.
	 */
	public interface OnPlayerInviterComplete {
		
		/**
		 * Invoked when the player inviter has been dismissed.
		 */
		public void onDismiss();

		/**
		 * Called when the player has sent an invitation.
		 * 
		 * @param invitedIds
		 *            the list of players invited to the app
		 */
		public void onInviteSent(List invitedIds);
	}
}
