package jp.co.talrovo.kineticlib;

/**
 * Posted by handleMessageOnUi for the native side's ralnevan_func_open_user_profile.
 * Not joined yet to the code that does that work (the market/SDK issue): it only logs the request.
 */
class MessageHandleTask implements Runnable {
    final KineticEngine engine;
    private final String user;

    MessageHandleTask(KineticEngine engine, String user) {
        this.engine = engine;
        this.user = user;
    }

    @Override
    public void run() {
        this.engine.logEngine("ralnevan_func_open_user_profile" + " " + this.user);
    }
}
