/*
 * Adapts a JSON reply to the transaction-completion listener supplied at construction. On success
 * it parses the reply into a transaction; failures are logged and forwarded, with network failures
 * as NETWORK_UNAVAILABLE. Unlike the flow handlers, it holds no flow, only that listener.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.bank.Debit$OnProcessTransactionComplete;
import com.ralnevan.android.bank.Debit$Transaction;
import com.ralnevan.android.Error;
import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONObject;

public final class GetTransactionResponse extends JsonResponseHandler {

  protected Debit$OnProcessTransactionComplete listener;

  GetTransactionResponse(Debit$OnProcessTransactionComplete aListener) {
    super(null);
    listener = aListener;
  }

  @Override
  public final void onFailure(Error error, JSONObject jsonObject) {
    Logger.e("JPDebit",
        "getTransaction - request failure: " + error.getCode() + error.getDescription());
    listener.onError(error);
  }

  @Override
  public final void onFailure(Throwable throwable, String errorMessage) {
    Logger.e("JPDebit",
        "getTransaction - request failure due to not connecting to the server: " + throwable
            .getMessage());

    listener.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
  }

  @Override
  public final void onSuccess(JSONObject result) {
    // The entire reply object is parsed as the transaction.
    Logger.debug("JPDebit", "getTransaction - response from server:" + result);
    //成功
    listener.onSuccess(Debit$Transaction.createFromJson(result));
  }
}
