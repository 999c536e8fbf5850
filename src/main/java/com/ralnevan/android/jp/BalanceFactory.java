/*
 * Restricts balance access by caller class and returns a loader that sends a bankbalance.get
 * request. forCaller checks the caller's runtime class against a fixed list and throws when it is
 * absent. load then builds the parameters and hands the response to
 * BalanceFactory$BalanceCallback. Errors raised while preparing the request reach the callback
 * instead of propagating.
 */
package com.ralnevan.android.jp;

import com.ralnevan.android.Platform;
import com.ralnevan.android.bank.Account;
import com.ralnevan.android.jp.bank.GetItemResponse;
import com.ralnevan.android.jp.bank.GetTransactionListener;
import com.ralnevan.android.jp.widget.JPBalanceButton;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RequestSender;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class BalanceFactory
{
  public static BalanceFactory$BalanceLoader forCaller(Object caller)
  {
    // Only these classes may read the virtual currency balance.
    final ArrayList allowedCallers = new ArrayList()
    {
      {
        add(JPBalanceButton.class);
        // The balance requesters of the confirm (continue) and purchase (create) dialogs.
        add(GetTransactionListener.class);
        add(GetItemResponse.class);
        add(Account.class);
      }
    };
    // The match is on the exact runtime class, so an instance of a subclass of a listed class is
    // rejected. A null caller throws NullPointerException here.
    if (!allowedCallers.contains(caller.getClass()))
    {
      String message = caller.getClass().getCanonicalName() + " is not allowed to access to the virtual currency balance.";
      Logger.debug("BalanceFactory", message);
      throw new UnsupportedOperationException(message);
    }
    BalanceFactory$BalanceLoader loader = new BalanceFactory$BalanceLoader()
    {
      public final void load(BalanceFactory$OnGetBalanceComplete complete)
      {
        try
        {
          // createApiClient sits inside the try, so an SDKException it throws is caught below
          // rather than escaping load.
          RequestSender sender = ApiClientFactory.createApiClient(false);
          JSONObject params = new JSONObject();
          params.put("appId", "@app");
          String currencyId = "coin";
          if (Platform.isGoogleAndroidMarket()) {
            currencyId = "virtual_currency";
          }
          params.put("currencyId", currencyId);
          sender.send("bankbalance.get", params, new BalanceFactory$BalanceCallback(complete));
          // After sending, load returns at once, and the result reaches complete only through
          // BalanceFactory$BalanceCallback.
          return;
        }
        catch (JSONException e) {
          // A failure building params maps to BAD_REQUEST, and an SDKException maps to
          // RALNEVAN_NOT_INITIALIZED. In both cases complete gets onError.
          complete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
          return;
        }
        catch (SDKException e) {
          complete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
      }
    };
    return loader;
  }
}
