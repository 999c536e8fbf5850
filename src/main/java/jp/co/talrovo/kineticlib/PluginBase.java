/*
 * Subclasses override only the hooks they need. isSupported answers false for every context and
 * path unless overridden, so a plain PluginBase claims no path.
 */
package jp.co.talrovo.kineticlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

// Base class for plugins; every hook does nothing by default.
public class PluginBase {

  public void initialize(final Context context) {
  }

  public boolean isSupported(final Context context, final String path) {
    return false;
  }

  public void onActivityResult(final Context context, final int requestCode,
      final int resultCode, final Intent data) {
  }

  public void handleRequest(final Context context, final int requestCode,
      final String value) {
  }

  /**
   * The base never invokes the callbacks passed to request, start or requestProduct, so a caller
   * relying on these defaults never hears back.
   */
  public void request(final Context context,
      final String permission, final ResultCallback callback) {
  }

  public void start(final Activity activity,
      final String permission, final boolean needCamera,
      final PermissionCallback callback) {
  }

  public void requestProduct(final Context context,
    final String product, final ProductCallback callback) {
  }
}
