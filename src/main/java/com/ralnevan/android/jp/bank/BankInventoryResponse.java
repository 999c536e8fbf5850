/*
 * Handles the bank status response in the flow that creates a new transaction. A status object
 * with "enabled" true leads to validating the billing item and requesting its price, image URL and
 * name via bankinventory.get, with the reply going to the flow's GetItemResponse. A disabled or
 * unreadable status shows the sale-stopped alert and reports a 503 error. Validation and
 * request-building failures go through this class's own onFailure, so they are logged and passed
 * to the flow's listener like server errors.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.bank.Debit$BillingItem;
import android.text.TextUtils;

import com.ralnevan.android.Error;
import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RequestSender;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BankInventoryResponse extends BankStatusHandler {

  protected CreateTransactionFlow owner;

  BankInventoryResponse(CreateTransactionFlow owner) {
    this.owner = owner;
  }

  @Override
  public final void onFailure(Error error, JSONObject jsonObject) {
    Logger.e("JPDebit", "getBankStatus - request failure: " + error.getCode() + error.getDescription());
    owner.getListener().onError(error);
  }

  @Override
  public final void onFailure(Throwable throwable, String errorMessage) {
    Logger.e("JPDebit", "getBankStatus - request failure due to not connecting to the server: " + throwable.getMessage());
    owner.getListener().onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
  }

  @Override
  public final void onSuccess(JSONObject result) {
    Logger.debug("JPDebit", "getBankStatus - response from server:" + result);
    if (isEnabled(result))
    {
      Debit$BillingItem item = owner.getBillingItem();
      // The checks stop at the first missing part: the item, then its item data, then a non-empty
      // id. Each failure is reported as an invalid-argument error.
      if (item == null) {
        // onFailure is called directly with a null JSON body; it only logs and forwards the Error.
        onFailure(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, new IllegalArgumentException("BillingItem is null.")), null);
      } else if (item.getItem() == null) {
        onFailure(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, new IllegalArgumentException("BillingItem.ItemData is null.")), null);
      } else if (TextUtils.isEmpty(item.getItem().getId())) {
        onFailure(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, new IllegalArgumentException("BillingItem.ItemData.id is null or empty string.")), null);
      } else {
        try {
          RequestSender sender = ApiClientFactory.createApiClient(false);
          JSONObject requestJson = new JSONObject();
          requestJson.put("itemId", item.getItem().getId());
          JSONArray fieldsArray = new JSONArray();
          fieldsArray.put("price")
            .put("imageUrl")
            .put("name");
          requestJson.put("fields", fieldsArray);
          // Quantity is kept on the flow because GetItemResponse builds a fresh billing item from
          // the inventory reply and restores the quantity from here.
          owner.setQuantity(item.getQuantity());
          // Only the item id and field list are sent; the quantity is not part of the inventory
          // request.
          sender.send("bankinventory.get", requestJson, owner.getItemHandler());
        } catch (JSONException e) {
          onFailure(new Error(ErrorMap.BAD_REQUEST, e), null);
        } catch (SDKException e) {
          // An SDKException from creating the client or sending the request maps to
          // ErrorMap.RALNEVAN_NOT_INITIALIZED.
          onFailure(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e), null);
        }
      }
    } else {
      // showSaleStoppedDialog handles its own SDKException, so the 503 error below is reported
      // even when the alert fails.
      showSaleStoppedDialog();
      owner.getListener().onError(new Error(503, "service unavailable"));
    }
  }
}
