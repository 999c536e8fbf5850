/*
 * Forwards the action callback straight to GameSdk.onClose.
 */
package jp.co.talrovo.kineticlib;

class ControllerCallback implements jp.co.talrovo.b.ActionListener {

    final GameSdk sdk;

    ControllerCallback(GameSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onAction() {
        sdk.onClose();
    }
}
