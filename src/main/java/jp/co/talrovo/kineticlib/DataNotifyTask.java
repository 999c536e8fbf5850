/*
 * Carries an action code and a directory, and passes both unchanged to the dorlatro SDK together
 * with the engine's activity.
 */
package jp.co.talrovo.kineticlib;

import it.dorlatro.sdk.Dorlatro;

/**
 * Posted by dorlatroStart for the native side's dorlatro_func_start: starts the dorlatro SDK on the
 * game's activity.
 */
class DataNotifyTask implements Runnable {
    final KineticEngine engine;
    private final int action;
    private final String dir;

    DataNotifyTask(KineticEngine engine, int action, String dir) {
        this.engine = engine;
        this.action = action;
        this.dir = dir;
    }

    @Override
    public void run() {
        // engine.activity is read when the task runs, not when it is constructed.
        Dorlatro.start(this.engine.activity, this.action, this.dir);
    }
}
