/*
 * Shows the engine's web dialog for the given URL and title, then clears actionPending. The flag
 * stays set if showWebDialog throws.
 */
package jp.co.talrovo.kineticlib;

class LoadUrlTask implements Runnable {
    final KineticEngine engine;
    private final String url;
    private final String title;

    LoadUrlTask(KineticEngine engine, String url, String title) {
        this.engine = engine;
        this.url = url;
        this.title = title;
    }

    @Override
    public void run() {
        this.engine.showWebDialog(this.url, this.title);
        this.engine.actionPending = false;
    }
}
