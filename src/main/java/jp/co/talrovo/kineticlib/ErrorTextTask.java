package jp.co.talrovo.kineticlib;

/**
 * Posted by notifyErrorText for the native side's ralnevan_func_authorize_token.
 * Not joined yet to the code that does that work (the market/SDK issue): it only logs the request.
 */
class ErrorTextTask implements Runnable {
    final KineticEngine engine;
    private final String token;

    ErrorTextTask(KineticEngine engine, String token) {
        this.engine = engine;
        this.token = token;
    }

    @Override
    public void run() {
        this.engine.logEngine("ralnevan_func_authorize_token" + " " + this.token);
    }
}
