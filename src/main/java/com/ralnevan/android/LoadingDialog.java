package com.ralnevan.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Progress dialog used to indicate loading to the user that wraps
 * ProgressDialog.
 */
public final class LoadingDialog extends ProgressDialog {
	/**
	 * Constructs loading dialog with the given Context.
	 * 
	 * @param context
	 *            : Context wrapping the Activity containing this dialog.
	 */
	public LoadingDialog(Context context) {
		super(context);
	}

	/**
	 * Does nothing when the host activity is finishing or the dialog is not showing, so it never
	 * touches a window that is going away.
	 */
	@Override
	public final void dismiss() {
		Activity hostActivity;

		Context dialogContext = getContext();
		// ProgressDialog wraps the constructor context, so the base context must be the Activity
		// itself. Any other context throws here.
		Context baseContext = ((ContextWrapper) dialogContext).getBaseContext();

		if (baseContext != null && baseContext instanceof Activity) {
			hostActivity = (Activity) baseContext;
		} else {
			throw new IllegalStateException("Context type is not Activity");
		}
		if (hostActivity.isFinishing()) {
			return;
		}
		if (this.isShowing()) {
			super.dismiss();
		}
	}

	@Override
	public final void show() {
		Activity hostActivity;

		Context dialogContext = getContext();
		Context baseContext = ((ContextWrapper) dialogContext).getBaseContext();

		if (baseContext != null && baseContext instanceof Activity) {
			hostActivity = (Activity) baseContext;
		} else {
			throw new IllegalStateException("Context type is not Activity");
		}
		// Showing on a finishing activity is silently skipped.
		if (hostActivity.isFinishing()) {
			return;
		}
		super.show();
	}
}
