package com.ralnevan.android.jp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;

import com.ralnevan.android.Platform;

/**
 * A customized AlertDialog used by the confirmation dialogs.<br>
 * Key events are first offered to the platform filter, button taps are guarded against
 * double-tapping, and the dialog is only shown while its activity is alive.
 */
public final class ConfirmAlertDialog extends AlertDialog {

    /**
     * The context must be a ContextWrapper around an Activity, because show() checks this.
     */
    public ConfirmAlertDialog(ConfirmDialogController controller, Context context) {
        super(context);

        this.controller = controller;
    }

    final ConfirmDialogController controller;

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent keyEvent) {
        // Key events the platform flags as long-press are swallowed before the dialog sees them.
        return Platform.shouldSuppressLongPress(keyEvent) ? true : super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        // Every button is wrapped, so each button keeps its own tapped flag. The guard stops
        // repeats on one button, not across buttons.
        super.setButton(whichButton, text, new DoubleTapGuardListener(this, whichButton, text, listener));
    }

    @Override
    public final void show() {
        // This repeats the check in JpBaseDialog.show(): a finishing activity leads to cancel()
        // instead of show().
        Context context = ((ContextWrapper) getContext()).getBaseContext();
        if (context instanceof Activity == false) {
            throw new IllegalStateException("Context type is not Activity");
        }

        Activity activity = (Activity) context;
        if (activity == null || activity.isFinishing()) {
            // Dialog shall not open once the activity is finishing
            this.cancel();
        }
        else {
            super.show();
        }
    }
}
