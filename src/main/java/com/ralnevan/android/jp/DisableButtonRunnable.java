/*
 * Disables the guarded button once the UI thread runs this; a dialog without that button yields
 * null and is skipped.
 */
package com.ralnevan.android.jp;

import android.widget.Button;

final class DisableButtonRunnable implements Runnable {

    DisableButtonRunnable(DoubleTapGuardListener guard) {
        this.guard = guard;
    }

    final DoubleTapGuardListener guard;

    public final void run() {
        Button button = guard.dialog.getButton(guard.whichButton);
        if (button != null) {
            button.setEnabled(false);
        }
    }
}
