package com.ralnevan.android.social.jp;

import android.app.Activity;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.jp.JPBadgeManager;
import com.ralnevan.android.jp.widget.CommunityButton;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.ui.PartialViewController;
import com.ralnevan.android.ui.PartialViewController$PartialViewType;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The page and dialog helpers in this class hand their work to the kr Service and to
 * PartialViewController.
 */
public final class Service {
	public static void hideCommunityButton() {
		ActivityStorage.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				JPBadgeManager.getInstance().hideCommunityButton();
			}
		});
	}

	/**
	 * Presents legal documents like terms of services to the user
	 * 
	 * @param type
	 *            Defines which document to display
	 * @param onDismiss
	 *            Notifies when the user dismisses the document
	 */
	public static void openDocument(DocumentType type,
			OnDialogComplete onDismiss) {
		// An unknown type leaves the path empty and lite false, and openPage is still called with
		// them.
		String path = "";
		boolean lite = false;

		switch (type) {
		case LEGAL:
			path = "/thisgame/tokushoho";
			break;
		case AGREEMENT:
			path = "/thisgame/agreement";
			break;
		case CONTACT:
			path = "/thisgame/inquiry";
			break;
		case SMS_VERIFICATION:
			path = "/thisgame/user_verification";
			break;
		case TOS_LITE:
			// The lite variants point at static HTML pages and set the lite flag for openPage.
			path = "/kiyaku/index_light_fr.html";
			lite = true;
			break;
		case AGREEMENT_LITE:
			path = "/kiyaku/agreement_fr.html";
			lite = true;
			break;
		default:
			Logger.warn("JP::Service", "unknown documemnt type: " + type);
		}

		com.ralnevan.android.social.kr.Service.openPage(path, lite, onDismiss);
	}

	/**
	 * Opens the share message dialog
	 * 
	 * @param message
	 *            The message entered by the user
	 * @param title
	 *            Title to be show above the input field
	 * @param pictureUrl
	 *            Url to an Image that will be part of the message
	 * @param onDismiss
	 *            Notifies when the user dismisses the dialog
	 */
	public static void shareMessage(final String message, final String title,
			final String pictureUrl, final OnShareMessageComplete onDismiss) {
		ActivityStorage.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				// The callback is registered before show so the view can find it by hash; when
				// show fails the entry is removed again.
				int hash = CallbackRegistry.getInstance().push(onDismiss);
				PartialViewController controller = PartialViewController
						.getInstance();
				HashMap parameters = new HashMap();
				parameters.put("message", message);
				parameters.put("title", title);
				parameters.put("pictureUrl", pictureUrl);
				try {
					controller.show(
							PartialViewController$PartialViewType.ShareMessage,
							hash, parameters);
				} catch (SDKException e) {
					e.printStackTrace();
					// With a null listener the registry entry pushed above is not popped.
					if (onDismiss != null) {
						onDismiss.onDismiss();
						CallbackRegistry.getInstance().pop(
								String.valueOf(hash));
					}
				}
			}
		});
	}

	public static void showCommunityButton(final Activity activity,
			final Gravity gravity, final String label) {
		// Runs on the activity passed in, not on the one held by ActivityStorage.
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				// TOP_LEFT is the default, so a gravity with no case still gets a placement; a
				// null gravity throws inside the switch.
				CommunityButton.Gravity newGravity = CommunityButton.Gravity.TOP_LEFT;

				switch (gravity) {
				case TOP_LEFT:
					newGravity = CommunityButton.Gravity.TOP_LEFT;
					break;
				case TOP_RIGHT:
					newGravity = CommunityButton.Gravity.TOP_RIGHT;
					break;
				case BOTTOM_LEFT:
					newGravity = CommunityButton.Gravity.BOTTOM_LEFT;
					break;
				case BOTTOM_RIGHT:
					newGravity = CommunityButton.Gravity.BOTTOM_RIGHT;
					break;
				}

				JPBadgeManager.getInstance().showCommunityButton(activity, newGravity, label);
			}
		});
	}

	/**
	 * Defines which document {@link Service#openDocument(DocumentType, OnDialogComplete)}
	 * should show
	 */
	public enum DocumentType {
		LEGAL, AGREEMENT, CONTACT, TOS_LITE, AGREEMENT_LITE, SMS_VERIFICATION
	}

	/**
	 * Placement of the community button.
	 * 
	 * @see Service#showCommunityButton(android.app.Activity, Gravity, String)
	 */
	public enum Gravity {
		TOP_LEFT,
		TOP_RIGHT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT
	}

	/**
	 * Extends the kr dismiss callback so it can be passed straight to openPage.
	 */
	public interface OnDialogComplete extends com.ralnevan.android.social.kr.Service.DismissListener {

		/**
		 * Invoked when dialog has been dismissed.
		 */
		@Override
		public void onDismiss();
	}

	public interface OnShareMessageComplete extends DismissListener {

		/**
		 * Invoked when dialog has been dismissed.
		 */
		@Override
		public void onDismiss();
		
	}

	/**
	 * Listener called when a dialog is dismissed with a list of results
	 */
	public interface ListDismissListener {
		void onDismiss(ArrayList result);
	}

	/**
	 * Listener called when a dialog is dismissed
	 */
	public interface DismissListener {
		void onDismiss();
	}
}
