/*
 * Holds the message captured at construction and passes it unchanged to engine.showToast when run.
 */
package jp.co.talrovo.kineticlib;

/**
 * Posted by reportError: shows the message as a toast on the UI thread.
 */
class ErrorReportTask implements Runnable {
    final KineticEngine engine;
    private final String message;

    ErrorReportTask(KineticEngine engine, String message) {
        this.engine = engine;
        this.message = message;
    }

    @Override
    public void run() {
        this.engine.showToast(this.message);
    }
}
