package com.ralnevan.android.jp;

import android.content.DialogInterface;

import com.ralnevan.android.ConfirmCallback;
import com.ralnevan.android.utils.Logger;

/**
 * Listener for positive button in single button.
 * 
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {

    PositiveClickListener(ConfirmDialogController controller, ConfirmCallback listener) {
        this.controller = controller;
        this.listener = listener;
    }

    final ConfirmDialogController controller;
    final ConfirmCallback listener;

    /**
     * The single button always reports onConfirm, the same as a cancel. Callers cannot tell the two
     * apart.
     */
    public final void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onConfirm();
        }
        else {
            Logger.debug("JPConfirmDialogController", "Listener is not set.");
        }
    }
}
