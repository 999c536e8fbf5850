package com.ralnevan.android.jp;

import android.content.DialogInterface;

import com.ralnevan.android.ConfirmCallback;
import com.ralnevan.android.utils.Logger;

/**
 * Listener for cancel of single button dialog.
 * 
 */
final class CancelListener implements DialogInterface.OnCancelListener {

    CancelListener(ConfirmDialogController controller, ConfirmCallback listener) {
        this.controller = controller;
        this.listener = listener;
    }

    final ConfirmDialogController controller;
    final ConfirmCallback listener;

    /**
     * A back press on the single-button dialog reports onConfirm, just as the button does.
     */
    public final void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onConfirm();
        }
        else {
            Logger.debug("JPConfirmDialogController", "Listener is not set.");
        }
    }
}
