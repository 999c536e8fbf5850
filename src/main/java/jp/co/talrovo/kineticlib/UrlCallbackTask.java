package jp.co.talrovo.kineticlib;

/**
 * Posted by notifyUrlCallback for the native side's ralnevan_func_continue_debit_transaction.
 * Not joined yet to the code that does that work (the market/SDK issue): it only logs the request.
 */
class UrlCallbackTask implements Runnable {
    final KineticEngine engine;
    private final String transaction;

    UrlCallbackTask(KineticEngine engine, String transaction) {
        this.engine = engine;
        this.transaction = transaction;
    }

    @Override
    public void run() {
        this.engine.logEngine("ralnevan_func_continue_debit_transaction" + " " + this.transaction);
    }
}
