/*
 * Turns JsonResponseHandler results for the balance request into
 * BalanceFactory$OnGetBalanceComplete calls. A server error passes its Error through unchanged. A
 * parsed response becomes a Balance via createFromJson. A connection failure becomes a
 * NETWORK_UNAVAILABLE Error that wraps the Throwable. Each path logs before calling back.
 */
package com.ralnevan.android.jp;

import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONObject;

public final class BalanceFactory$BalanceCallback extends JsonResponseHandler
{
  protected BalanceFactory$OnGetBalanceComplete complete;

  /**
   * Package-private, so only code in this package builds it. complete is given to super and is
   * also kept in this class's own field.
   */
  BalanceFactory$BalanceCallback(BalanceFactory$OnGetBalanceComplete complete)
  {
    super(complete);
    this.complete = complete;
  }

  public final void onError(com.ralnevan.android.Error error, JSONObject response)
  {
    Logger.error("BalanceFactory", "getBalance - request failure" + error.getCode() + error.getDescription());
    this.complete.onError(error);
  }

  public final void onSuccess(JSONObject response)
  {
    Logger.debug("BalanceFactory", "getBalance - response from server:" + response);
    BalanceFactory$Balance balance = BalanceFactory$Balance.createFromJson(response);
    this.complete.onSuccess(balance);
  }

  public final void onFailure(Throwable throwable, String content)
  {
    Logger.error("BalanceFactory", "getBalance - request failure due to not connecting to the server: " + throwable.getMessage());
    this.complete.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
  }
}
