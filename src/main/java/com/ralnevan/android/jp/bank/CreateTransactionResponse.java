/*
 * Receives the reply to bankdebit.create. It reads the new transaction's id from the reply's
 * "result" string and uses it to fetch the open transaction, whose outcome
 * TransactionForwardListener passes to the listener. Failures are logged and forwarded. A reply
 * without a readable "result" becomes SERVER_UNEXPECTED_RESPONSE.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateTransactionResponse extends JsonResponseHandler {

  protected CreateTransactionFlow owner;

  CreateTransactionResponse(CreateTransactionFlow owner) {
    super(null);
    this.owner = owner;
  }

  @Override
  public final void onFailure(Error error, JSONObject jsonObject) {
    Logger.e("JPDebit",
        "executeCreateTransaction - request failure: " + error.getCode() + error.getDescription());
    owner.getListener().onError(error);
  }

  @Override
  public final void onFailure(Throwable throwable, String errorMessage) {
    Logger.e("JPDebit", "executeCreateTransaction - request failure due to not connecting to the server: "
        + throwable.getMessage());
    owner.getListener().onError(
        new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
  }

  @Override
  public final void onSuccess(JSONObject result) {
    Logger.debug("JPDebit", "executeCreateTransaction - response from server:" + result);
    try {
      // getString throws JSONException when the "result" key is missing, which sends the flow to
      // the catch below.
      String transactionId = result.getString("result");
      BankDebitApi.getOpenTransaction(transactionId, owner.getTransactionHandler());
    } catch (JSONException e) {
      Logger.e("JPDebit", "executeCreateTransaction - request failure due to not connecting to the server: " + e.getMessage());
      owner.getListener().onError(
          new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
    }
  }
}
