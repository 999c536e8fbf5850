/*
 * Runnable that only dismisses the engine's web dialog on the thread that runs it.
 */
package jp.co.talrovo.kineticlib;

class SyncTask implements Runnable {
    final KineticEngine engine;

    SyncTask(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        this.engine.dismissWebDialog();
    }
}
