/*
 * Reports a tap on the two-button dialog's positive button as onPositive, the only listener here
 * that produces that result.
 */
package com.ralnevan.android.jp;

import android.content.DialogInterface;

import com.ralnevan.android.ChoiceCallback;
import com.ralnevan.android.utils.Logger;

/**
 * Listener for positive button in two button dialog.
 * 
 */
final class PositiveChoiceListener implements DialogInterface.OnClickListener {

    PositiveChoiceListener(ConfirmDialogController controller, ChoiceCallback listener) {
        this.controller = controller;
        this.listener = listener;
    }

    final ConfirmDialogController controller;
    final ChoiceCallback         listener;

    public final void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onPositive();
        }
        else {
            // With no callback set the tap is only logged; the dialog still closes as usual for an
            // AlertDialog button.
            Logger.debug("JPConfirmDialogController", "Listener is not set.");
        }
    }
}
