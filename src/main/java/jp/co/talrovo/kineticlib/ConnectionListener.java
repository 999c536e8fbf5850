package jp.co.talrovo.kineticlib;

/**
 * Hands the resource download's result to the matching GameSdk methods.
 */
class ConnectionListener implements jp.co.talrovo.common.DialogCallback {

    final GameSdk core;

    ConnectionListener(GameSdk core) {
        this.core = core;
    }

    @Override
    public void onSuccess() {
        this.core.onDownloaded();
    }

    @Override
    public void onCancelled() {
        this.core.onDownloadCancelled();
    }

    @Override
    public void onFailure() {
        this.core.onFail();
    }
}
