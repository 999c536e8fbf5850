package jp.co.talrovo.kineticlib;

/**
 * Posted by handleTextOnUi (the native side's show_alert_dialog with a URL): opens it in a
 * browser.
 */
class TextHandleTask implements Runnable {
    final KineticEngine engine;
    private final String text;

    TextHandleTask(KineticEngine engine, String text) {
        this.engine = engine;
        this.text = text;
    }

    @Override
    public void run() {
        this.engine.openUrlInBrowser(this.text);
    }
}
