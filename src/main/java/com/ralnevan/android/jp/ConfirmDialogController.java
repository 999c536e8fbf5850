/*
 * Shows confirmation dialogs on whichever activity ActivityStorage reports as current. The public
 * show methods capture that activity and post a runnable to its UI thread. That runnable calls
 * back into the matching protected method, which builds a ConfirmAlertDialog and wires one
 * listener per outcome to the caller's callback. The single-button form reports onConfirm for both
 * its button and a cancel. The two-button form maps positive, negative, cancel and a released
 * search key onto onPositive or onNegative.
 */
package com.ralnevan.android.jp;

import android.app.Activity;
import android.content.DialogInterface;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.ChoiceCallback;
import com.ralnevan.android.ConfirmCallback;
import com.ralnevan.android.DialogManager;
import com.ralnevan.android.utils.Logger;

/**
 * Class to manage confirmation dialog with japanese styles.
 * 
 */
public final class ConfirmDialogController extends DialogManager {

    /**
     * This must run on the UI thread, and showSingleButton is what posts it there. Both dismissing
     * and tapping outside are routed to onConfirm through the cancel listener.
     */
    @Override
    protected final void showSingleButtonDialog(Activity activity, String title, String message,
            String positiveButtonTitle, ConfirmCallback listener) {
        Logger.debug("JPConfirmDialogController", title + " : " + message);

        ConfirmAlertDialog builder = new ConfirmAlertDialog(this, activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // Outside taps never cancel, so a cancel comes only from a back press or from
        // ConfirmAlertDialog.show cancelling when the activity is finishing.
        builder.setCanceledOnTouchOutside(false);
        builder.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonTitle, new PositiveClickListener(this,
                listener));
        // Set before show, because show may cancel at once when the activity is finishing, and the
        // callback must still hear about it.
        builder.setOnCancelListener(new CancelListener(this, listener));
        builder.show();
    }

    @Override
    protected final void showTwoButtonDialog(Activity activity, String title, String message, String positiveButtonTitle,
            String negativeButtonTitle, ChoiceCallback listener) {
        Logger.debug("JPConfirmDialogController", title + " : " + message);

        ConfirmAlertDialog builder = new ConfirmAlertDialog(this, activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCanceledOnTouchOutside(false);
        // ConfirmAlertDialog overrides setButton to wrap each listener in a
        // DoubleTapGuardListener, so each button reports at most once.
        builder.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonTitle, new PositiveChoiceListener(this,
                listener));
        builder.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonTitle, new NegativeChoiceListener(this,
                listener));
        builder.setOnCancelListener(new CancelChoiceListener(this, listener));
        builder.setOnKeyListener(new ConfirmKeyListener(this, listener));
        builder.show();
    }

    @Override
    public final void showSingleButton(String title, String message, String positiveButtonTitle, ConfirmCallback listener) {
        Activity activity = ActivityStorage.getInstance().getCurrentActivity();
        activity.runOnUiThread(new ShowSingleButtonRunnable(this, activity, title, message, positiveButtonTitle, listener));
    }

    @Override
    public final void showTwoButton(String title, String message, String positiveButtonTitle, String negativeButtonTitle,
            ChoiceCallback listener) {
        Activity activity = ActivityStorage.getInstance().getCurrentActivity();
        activity.runOnUiThread(new ShowTwoButtonRunnable(this, activity, title, message, positiveButtonTitle,
                negativeButtonTitle, listener));
    }
}
