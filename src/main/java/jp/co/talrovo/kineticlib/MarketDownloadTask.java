package jp.co.talrovo.kineticlib;

/**
 * Posted by downloadMarketFile for the native side's market_func_download.
 * Not joined yet to the code that does that work (the market/SDK issue): it only logs the request.
 */
class MarketDownloadTask implements Runnable {
    final KineticEngine engine;
    private final java.util.ArrayList urls;
    private final String salt;
    private final String packageName;
    private final boolean paid;
    private final boolean force;

    MarketDownloadTask(KineticEngine engine, java.util.ArrayList urls, String salt, String packageName, boolean paid, boolean force) {
        this.engine = engine;
        this.urls = urls;
        this.salt = salt;
        this.packageName = packageName;
        this.paid = paid;
        this.force = force;
    }

    @Override
    public void run() {
        this.engine.logEngine("market_func_download" + " " + this.urls + " " + this.salt + " " + this.packageName + " " + this.paid + " " + this.force);
    }
}
