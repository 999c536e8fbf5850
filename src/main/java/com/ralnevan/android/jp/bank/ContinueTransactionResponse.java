/*
 * Receives the reply to the bankdebit.update request that authorizes an existing transaction,
 * which is the last step of the continue flow. On success it parses the reply into a transaction
 * and hands it to the flow's listener. Both failure kinds are logged and forwarded, with network
 * failures wrapped as NETWORK_UNAVAILABLE.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.bank.Debit$Transaction;
import com.ralnevan.android.Error;
import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONObject;

public final class ContinueTransactionResponse extends JsonResponseHandler {

  protected ContinueTransactionFlow owner;

  ContinueTransactionResponse(ContinueTransactionFlow owner) {
    super(null);
    this.owner = owner;
  }

  @Override
  public final void onFailure(Error error, JSONObject jsonObject) {
    Logger.e("JPDebit",
        "executeContinueTransaction - request failure: " + error.getCode() + error.getDescription());
    owner.getListener().onError(error);
  }

  @Override
  public final void onFailure(Throwable throwable, String errorMessage) {
    Logger.e("JPDebit", "executeContinueTransaction - request failure due to not connecting to the server: "
        + throwable.getMessage());
    owner.getListener().onError(
        new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
  }

  @Override
  public final void onSuccess(JSONObject result) {
    Logger.debug("JPDebit", "executeContinueTransaction - response from server:" + result);
    // The whole reply object is parsed as the transaction, not a nested field.
    owner.getListener().onSuccess(Debit$Transaction.createFromJson(result));
  }
}
