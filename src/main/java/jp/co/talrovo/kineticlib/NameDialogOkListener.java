package jp.co.talrovo.kineticlib;

import android.content.DialogInterface;

/**
 * OK on the name dialog: hands the entered name to the native side with result 1 (success).
 */
class NameDialogOkListener implements DialogInterface.OnClickListener {
    final KineticEngine engine;

    NameDialogOkListener(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        synchronized (this.engine.lock) {
            try {
                this.engine.nativeInterface.JniOnEndInputName(1, this.engine.editText.getText().toString());
            } catch (Exception e) {
                this.engine.reportError(e.toString());
            }
        }
    }
}
