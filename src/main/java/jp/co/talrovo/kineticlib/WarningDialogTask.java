package jp.co.talrovo.kineticlib;

import it.dorlatro.sdk.Dorlatro;

/**
 * Posted by dorlatroSetConfigure for the native side's dorlatro_func_set_configure: sets one of the
 * dorlatro SDK's settings.
 */
class WarningDialogTask implements Runnable {
    final KineticEngine engine;
    private final String key;
    private final String value;

    WarningDialogTask(KineticEngine engine, String key, String value) {
        this.engine = engine;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        Dorlatro.setConfigure(this.key, this.value);
    }
}
