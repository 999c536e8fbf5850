/*
 * Wraps a dialog button listener so only the first tap reaches it. The tapped flag is never reset,
 * so later taps are logged and dropped. A DisableButtonRunnable posted to the current activity's
 * UI thread greys the button out.
 */
package com.ralnevan.android.jp;

import android.app.Activity;
import android.content.DialogInterface;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.utils.Logger;

/**
 * Ignores repeated taps on a dialog button and disables the button after the first tap.
 * 
 */
final class DoubleTapGuardListener implements DialogInterface.OnClickListener {

    DoubleTapGuardListener(ConfirmAlertDialog dialog, int whichButton, CharSequence text,
            DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.whichButton = whichButton;
        this.text = text;
        this.listener = listener;
        tapped = false;
    }

    final ConfirmAlertDialog              dialog;
    final int                             whichButton;
    final CharSequence                    text;
    final DialogInterface.OnClickListener listener;
    boolean                               tapped;

    public final void onClick(DialogInterface dialog, int which) {
        if (tapped) {
            Logger.warn("JPConfirmDialogController", "Detected double-tapping:" + whichButton + ":" + text);
            return;
        }
        // Set before the wrapped listener runs, so a repeat is refused even if that listener
        // throws.
        tapped = true;
        Activity activity = ActivityStorage.getInstance().getCurrentActivity();
        // With no current activity the button stays enabled, but the tapped flag alone still
        // blocks repeats.
        if (activity != null) {
            activity.runOnUiThread(new DisableButtonRunnable(this));
        }
        if (listener != null) {
            listener.onClick(dialog, which);
        }
    }
}
