/*
 * Turns a cancel of the two-button dialog, such as a back press, into the callback's onNegative,
 * the same result the negative button gives.
 */
package com.ralnevan.android.jp;

import android.content.DialogInterface;

import com.ralnevan.android.ChoiceCallback;
import com.ralnevan.android.utils.Logger;

/**
 * Listener for cancel of two button dialog.
 */
final class CancelChoiceListener implements DialogInterface.OnCancelListener {

    CancelChoiceListener(ConfirmDialogController controller, ChoiceCallback listener) {
        this.controller = controller;
        this.listener = listener;
    }

    final ConfirmDialogController controller;
    final ChoiceCallback         listener;

    public final void onCancel(DialogInterface dialog) {
        // A null callback is allowed; the cancel is then only logged.
        if (listener != null) {
            listener.onNegative();
        }
        else {
            Logger.debug("JPConfirmDialogController", "Listener is not set.");
        }
    }
}
