package jp.co.talrovo.kineticlib;

/**
 * Forwards state changes to the matching GameSdk methods.
 */
class ConnectionListener implements jp.co.talrovo.b.StateListener {

    final GameSdk core;

    ConnectionListener(GameSdk core) {
        this.core = core;
    }

    @Override
    public void onResume() {
        this.core.onResume();
    }

    @Override
    public void onPause() {
        this.core.onPause();
    }

    @Override
    public void onFail() {
        this.core.onFail();
    }
}
