package jp.co.talrovo.kineticlib;

import jp.co.talrovo.common.Callback;

// Forwards the callback to the SDK.
class DelegateCallback implements Callback {

  /**
   * The SDK object that receives every callback.
   */
  final GameSdk listener;

  DelegateCallback(final GameSdk sdk) {
    listener = sdk;
  }

  @Override
  public void onCallback() {
    listener.handleCallback();
  }
}
