/*
 * Holds a live binding to the store's billing service, set and cleared by the connection
 * callbacks, and reads and consumes purchases through it with billing API version 3 calls.
 * isSupported and consume return only false until handleRequest has run and the service has
 * connected, because store is null until then. Purchases do not use this binding at all; they go
 * to the SDK's controller.
 */
package jp.co.talrovo.kineticlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.ralnevan.android.GoogleInAppBillingV3Controller;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's Google Play helper (GameSdk.platformHelper). handleRequest (google_play_func_start_up)
 * binds the store's billing service; isSupported asks the store whether an item is held, and
 * consume uses one up; purchases go through the platform SDK's billing controller, so nothing is
 * granted without the store's answer.
 */
public class GooglePlayHelper extends PluginBase {

  /**
   * Written on connect and disconnect and read by the lookups. It is null whenever the service is
   * not bound or has gone away.
   */
  IInAppBillingService store = null;

  final ServiceConnection connection = new ServiceConnection() {
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
      // asInterface turns the raw binder into the typed billing interface.
      store = IInAppBillingService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
      // Cleared so that lookups return null instead of calling a service that is gone.
      store = null;
    }
  };

  @Override
  public void handleRequest(final Context context, final int requestCode, final String value) {
    // setPackage makes the intent explicit, which newer Android releases require for bindService,
    // and limits it to the Play Store app.
    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    intent.setPackage("com.android.vending");
    // Bound for the application, so the connection outlives the activity that asked.
    context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
  }

  @Override
  public boolean isSupported(final Context context, final String itemId) {
    return findPurchase(context, itemId) != null;
  }

  /**
   * The store's purchase token for a held item; null when it is not held or the store can't be
   * asked.
   */
  String findPurchase(final Context context, final String itemId) {
    // Copied to a local, so a disconnect between the null check and the calls cannot make it null
    // partway through.
    IInAppBillingService billing = store;
    if (billing == null) {
      return null;
    }
    try {
      // Uses API version 3, in-app items and no continuation token, so only the first page of
      // owned items is read.
      Bundle owned = billing.getPurchases(3, context.getPackageName(), "inapp", null);
      ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
      ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
      // 0 is the billing API's OK code. Any other code, or a missing list, counts as not held.
      if (owned.getInt("RESPONSE_CODE") != 0 || items == null || data == null) {
        return null;
      }
      // The two lists are parallel, so the same index finds the item's purchase JSON; an item at
      // index 2 takes data.get(2).
      int i = items.indexOf(itemId);
      return i < 0 ? null : new JSONObject(data.get(i)).getString("purchaseToken");
    } catch (RemoteException e) {
      return null;
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * Uses up a held item; true when the store consumed it.
   */
  boolean consume(final Context context, final String itemId) {
    String token = findPurchase(context, itemId);
    try {
      // && stops before the store is called when no token was found. A consumePurchase result of 0
      // means the item was consumed.
      return token != null && store.consumePurchase(3, context.getPackageName(), token) == 0;
    } catch (RemoteException e) {
      return false;
    }
  }

  /**
   * Buys an item through the platform SDK's billing controller, which the SDK creates for the
   * Google Play market; without it the purchase fails at once.
   */
  void purchase(final String itemId, final String payload,
      final GoogleInAppBillingV3Controller.PurchaseListener listener) {
    // The failure reaches the caller through the listener's onError with the code and message
    // below, the same path that store errors take.
    if (!GoogleInAppBillingV3Controller.isCreated()) {
      listener.onError(-1012, "Google in-app billing V3 is not supported in this device");
      return;
    }
    // Passes the payload, the item id and an empty string, in the controller's argument order.
    GoogleInAppBillingV3Controller.getInstance().launchPurchase(payload, itemId, "", listener);
  }
}
