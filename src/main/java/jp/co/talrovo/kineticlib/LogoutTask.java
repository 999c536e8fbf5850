package jp.co.talrovo.kineticlib;

import com.ralnevan.android.Ralnevan;

/**
 * Posted by showLogoutDialog for the native side's ralnevan_func_logout: logs out of the platform;
 * a done logout clears the engine's cookies, and either end reaches the native side.
 */
class LogoutTask implements Runnable {
  final KineticEngine engine;

  LogoutTask(final KineticEngine engine) {
    this.engine = engine;
  }

  @Override
  public void run() {
    final KineticBridge bridge = engine.activity.bridge;
    Ralnevan.showLogoutDialog(new Ralnevan.OnLogoutComplete() {
      @Override
      public void onSuccess() {
        bridge.logoutAndClearCookies();
      }

      @Override
      public void onCancel() {
        bridge.onLogoutCancel();
      }
    });
  }
}
