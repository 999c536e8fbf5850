/*
 * Runnable that carries one boolean captured at construction and applies it to the dorlatro SDK
 * when run.
 */
package jp.co.talrovo.kineticlib;

import it.dorlatro.sdk.Dorlatro;

/**
 * Posted by dorlatroSetDebugMode for the native side's dorlatro_func_set_debug_mode: turns the dorlatro
 * SDK's debug mode on or off.
 */
class BackgroundTask implements Runnable {
    final KineticEngine engine;
    private final boolean flag;

    BackgroundTask(KineticEngine engine, boolean flag) {
        this.engine = engine;
        this.flag = flag;
    }

    @Override
    public void run() {
        Dorlatro.setDebugMode(this.flag);
    }
}
