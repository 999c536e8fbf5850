package jp.co.talrovo.kineticlib;

import it.dorlatro.sdk.Dorlatro;

/**
 * Posted by dorlatroSendEvent for the native side's dorlatro_func_send_event: hands the event to the
 * dorlatro SDK.
 */
class SocketSendTask implements Runnable {
    final KineticEngine engine;
    private final int action;

    SocketSendTask(KineticEngine engine, int action) {
        this.engine = engine;
        this.action = action;
    }

    @Override
    public void run() {
        Dorlatro.sendEvent(this.action);
    }
}
