/*
 * Carries the arguments of a single-button request from the caller's thread to the UI thread.
 * showSingleButton stores them here and posts this runnable through runOnUiThread. run then hands
 * them unchanged to showSingleButtonDialog, which builds and shows the dialog.
 */
package com.ralnevan.android.jp;

import android.app.Activity;

import com.ralnevan.android.ConfirmCallback;

/**
 * Class to switch to UI thread context.
 * 
 */
final class ShowSingleButtonRunnable implements Runnable {

    ShowSingleButtonRunnable(ConfirmDialogController controller, Activity activity, String title, String message,
            String positiveButtonTitle, ConfirmCallback listener) {
        this.controller = controller;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.positiveButtonTitle = positiveButtonTitle;
        this.listener = listener;
    }

    final ConfirmDialogController controller;
    final Activity               activity;
    final String                 title;
    final String                 message;
    final String                 positiveButtonTitle;
    final ConfirmCallback        listener;

    /**
     * Runs on the UI thread, as building and showing the dialog requires.
     */
    public final void run() {
        controller.showSingleButtonDialog(activity, title, message, positiveButtonTitle, listener);
    }
}
