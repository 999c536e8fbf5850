/*
 * Carries the arguments of a two-button request to the UI thread. showTwoButton stores them here
 * and posts this runnable with runOnUiThread, and run passes them, in the same order, to
 * showTwoButtonDialog.
 */
package com.ralnevan.android.jp;

import android.app.Activity;

import com.ralnevan.android.ChoiceCallback;

/**
 * Class to switch to UI thread context.
 * 
 */
final class ShowTwoButtonRunnable implements Runnable {

    ShowTwoButtonRunnable(ConfirmDialogController controller, Activity activity, String title, String message,
            String positiveButtonTitle, String negativeButtonTitle, ChoiceCallback listener) {
        this.controller = controller;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.positiveButtonTitle = positiveButtonTitle;
        this.negativeButtonTitle = negativeButtonTitle;
        this.listener = listener;
    }

    final ConfirmDialogController controller;
    /**
     * The activity captured when the request was made, which may no longer be the current one by
     * the time run executes.
     */
    final Activity               activity;
    final String                 title;
    final String                 message;
    final String                 positiveButtonTitle;
    final String                 negativeButtonTitle;
    final ChoiceCallback         listener;

    public final void run() {
        controller.showTwoButtonDialog(activity, title, message, positiveButtonTitle, negativeButtonTitle, listener);
    }
}
