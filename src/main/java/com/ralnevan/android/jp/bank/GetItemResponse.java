/*
 * Receives the item data requested by BankInventoryResponse in the create flow. It builds a new
 * billing item from the reply, restores the quantity saved on the flow, and stores the item on the
 * flow. It then loads the balance, whose result goes to CreateBalanceListener.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.bank.Debit$BillingItem;
import com.ralnevan.android.Error;
import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.bank.ItemData;
import com.ralnevan.android.jp.BalanceFactory;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONObject;

public final class GetItemResponse extends JsonResponseHandler {

  protected CreateTransactionFlow owner;

  GetItemResponse(CreateTransactionFlow transaction) {
    super(null);
    owner = transaction;
  }

  @Override
  public final void onFailure(final Error error, JSONObject jsonObject) {
    Logger.e("JPDebit", "getItem - request failure: " + error.getCode() + error.getDescription());
    owner.getListener().onError(error);
  }

  @Override
  public final void onFailure(final Throwable throwable, String errorMessage) {
    Logger.e("JPDebit", "getItem - request failure due to not connecting to the server: " + throwable.getMessage());
    owner.getListener().onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
  }

  @Override
  public final void onSuccess(final JSONObject result) {
    Logger.debug("JPDebit", "getItem - response from server:" + result);
    Debit$BillingItem item = new Debit$BillingItem();
    // The whole reply is parsed as the item data, which the balance check later reads for price
    // and name.
    item.setItem(ItemData.createFromJson(result));
    item.setQuantity(owner.getQuantity());
    // The item must be stored before the balance load, since CreateBalanceListener reads it from
    // the flow.
    owner.setBillingItem(item);

    BalanceFactory.forCaller(this).load(owner.getBalanceHandler());
  }

}
