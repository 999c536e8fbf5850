/*
 * Shared base for the two bank status response handlers; it gives them the sale-stopped alert and
 * a lenient reading of the "enabled" flag.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.DialogManager;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BankStatusHandler extends JsonResponseHandler {

  BankStatusHandler() {
    // Passes null to JsonResponseHandler, as every JSON handler in this package does.
    super(null);
  }

  protected static void showSaleStoppedDialog() {
    String title = StringUtils.localize("販売停止");
    String message = StringUtils.localize("現在このゲームではアイテム販売を停止しております");
    String close = StringUtils.localize("閉じる");
    try {
      DialogManager.getInstance().showAlertDialog(title, message, close, null);
    } catch (SDKException e) {
      Logger.e("JPDebit", "Ralnevan is not initialized.", e);
    }
  }

  /**
   * Returns false for a null object, a missing key, or a value getBoolean cannot read as a
   * boolean, so only a readable true enables the service.
   */
  protected static boolean isEnabled(JSONObject object) {
    boolean enabled = false;
    if (object != null && object.has("enabled")) {
      try {
        enabled = object.getBoolean("enabled");
      } catch (JSONException e) {
        Logger.e("JPDebit", "cannot fetch \"enabled\" value as boolean value.", e);
      }
    }
    return enabled;
  }
}
