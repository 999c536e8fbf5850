/*
 * Handles keys for the two-button dialog. A released search key is treated as the negative choice,
 * and all other keys pass through to default handling.
 */
package com.ralnevan.android.jp;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ralnevan.android.ChoiceCallback;
import com.ralnevan.android.utils.Logger;

/**
 * Listener for onKey callback of ConfirmDialog.
 * 
 */
final class ConfirmKeyListener implements DialogInterface.OnKeyListener {

    ConfirmKeyListener(ConfirmDialogController controller, ChoiceCallback listener) {
        this.controller = controller;
        this.listener = listener;
    }

    final ConfirmDialogController controller;
    final ChoiceCallback         listener;

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
            // releasing the search key counts as the negative choice and closes the dialog
            if (listener != null) {
                listener.onNegative();
            }
            else {
                Logger.debug("JPConfirmDialogController", "Listener is not set.");
            }
            // Dismiss rather than cancel, so the cancel listener does not report onNegative a
            // second time.
            dialog.dismiss();
            return true;
        }
        // False lets the dialog handle the key normally, including back presses that cancel.
        return false;
    }
}
