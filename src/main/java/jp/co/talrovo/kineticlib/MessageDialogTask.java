package jp.co.talrovo.kineticlib;

/**
 * Posted by showMessage for the native side's ralnevan_func_open_friend_picker.
 * Not joined yet to the code that does that work (the market/SDK issue): it only logs the request.
 */
class MessageDialogTask implements Runnable {
    final KineticEngine engine;
    private final String message;
    private final String title;

    MessageDialogTask(KineticEngine engine, String message, String title) {
        this.engine = engine;
        this.message = message;
        this.title = title;
    }

    @Override
    public void run() {
        this.engine.logEngine("ralnevan_func_open_friend_picker" + " " + this.message + " " + this.title);
    }
}
