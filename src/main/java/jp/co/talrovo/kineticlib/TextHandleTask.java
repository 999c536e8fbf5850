package jp.co.talrovo.kineticlib;

/**
 * Posted by openUrl (the native side's show_alert_dialog with a URL): opens it in a
 * browser.
 */
class TextHandleTask implements Runnable {
    final KineticEngine engine;
    private final String url;

    TextHandleTask(KineticEngine engine, String url) {
        this.engine = engine;
        this.url = url;
    }

    @Override
    public void run() {
        this.engine.openUrlInBrowser(this.url);
    }
}
