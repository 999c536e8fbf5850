/*
 * Reports a tap on the two-button dialog's negative button as onNegative. A cancel and a released
 * search key give the same result through their own listeners.
 */
package com.ralnevan.android.jp;

import android.content.DialogInterface;

import com.ralnevan.android.ChoiceCallback;
import com.ralnevan.android.utils.Logger;

/**
 * Listener for negative button in two button dialog.
 * 
 */
final class NegativeChoiceListener implements DialogInterface.OnClickListener {

    NegativeChoiceListener(ConfirmDialogController controller, ChoiceCallback listener) {
        this.controller = controller;
        this.listener = listener;
    }

    final ConfirmDialogController controller;
    final ChoiceCallback         listener;

    public final void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onNegative();
        }
        else {
            // A null callback is tolerated: the tap is only logged, and the AlertDialog button
            // still closes the dialog.
            Logger.debug("JPConfirmDialogController", "Listener is not set.");
        }
    }
}
