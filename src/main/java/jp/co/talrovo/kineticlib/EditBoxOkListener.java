/*
 * Holds the edit box's EditText and, on OK, passes its text as a String to the engine.
 */
package jp.co.talrovo.kineticlib;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK on the edit box: hands the typed text to the native side.
 */
class EditBoxOkListener implements DialogInterface.OnClickListener {
    final KineticEngine engine;
    private final EditText editText;

    EditBoxOkListener(KineticEngine engine, EditText editText) {
        this.engine = engine;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Read at click time, so the engine gets what the user typed, not what the box held when
        // the listener was created.
        this.engine.notifyEditBoxOk(this.editText.getText().toString());
    }
}
