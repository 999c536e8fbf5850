/*
 * Button listener that ignores which dialog and button fired it and only forwards the cancel to
 * the engine.
 */
package jp.co.talrovo.kineticlib;

import android.content.DialogInterface;

/**
 * Cancel on the edit box: tells the native side.
 */
class EditBoxCancelListener implements DialogInterface.OnClickListener {
    final KineticEngine engine;

    EditBoxCancelListener(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.engine.cancelEditBox();
    }
}
