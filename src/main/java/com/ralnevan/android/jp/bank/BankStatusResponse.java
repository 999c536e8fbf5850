/*
 * Handles the bank status response at the start of the continue-transaction flow. When the status
 * is enabled, it fetches the open transaction by the flow's stored id and hands the result to
 * GetTransactionListener. Otherwise it shows the sale-stopped alert and reports a 503 error.
 * Request failures are logged and passed straight to the flow's listener, with network failures
 * wrapped as NETWORK_UNAVAILABLE.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.Error;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONObject;

public final class BankStatusResponse extends BankStatusHandler {

  protected ContinueTransactionFlow owner;

  BankStatusResponse(ContinueTransactionFlow owner) {
    this.owner = owner;
  }

  @Override
  public final void onFailure(Error error, JSONObject jsonObject) {
    Logger.e("JPDebit", "getBankStatus - request failure: " + error.getCode() + error
        .getDescription());

    owner.getListener().onError(error);
  }

  @Override
  public final void onFailure(Throwable throwable, String errorMessage) {
    Logger.e("JPDebit",
        "getBankStatus - request failure due to not connecting to the server: " + throwable
            .getMessage());

    owner.getListener().onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
  }

  @Override
  public final void onSuccess(JSONObject result) {
    Logger.debug("JPDebit", "getBankStatus - response from server:" + result);
    if (isEnabled(result)) //サービス可能であれば
    {
      // The transaction id must already be set on the flow before this response arrives.
      BankDebitApi.getOpenTransaction(owner.getTransactionId(), owner.getTransactionHandler());
    } else//サービスできなければ
    {
      showSaleStoppedDialog();
      owner.getListener().onError(new Error(503, "service unavailable"));
    }
  }
}
