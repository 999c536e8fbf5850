/*
 * Holds the state and handlers for creating a bank debit transaction for one item. The chain runs
 * from the bank status reply (BankInventoryResponse) to the item lookup (GetItemResponse) and the
 * balance check (CreateBalanceListener). It continues through the confirmation dialog,
 * createTransaction and the create reply (CreateTransactionResponse). It ends with a fetch of the
 * new transaction, whose result TransactionForwardListener passes to the listener. All handlers
 * are built once in the constructor and share this object: the quantity is copied here before the
 * item lookup, and the rebuilt billing item is stored here before the balance load.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.bank.Debit$BillingItem;
import com.ralnevan.android.bank.Debit$OnProcessTransactionWithDialogComplete;
import com.ralnevan.android.Error;
import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RequestSender;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CreateTransactionFlow {

  protected Debit$OnProcessTransactionWithDialogComplete listener;

  /**
   * Holds the BankInventoryResponse, which receives the bank status reply and starts the item
   * lookup.
   */
  protected BankInventoryResponse bankStatusHandler;

  protected GetItemResponse itemHandler;

  protected CreateBalanceListener balanceHandler;

  protected CreateDialogCallback dialogCallback;

  protected CreateBankUiCallback bankUiCallback;

  protected CreateTransactionResponse createResponse;

  protected TransactionForwardListener transactionHandler;

  /**
   * Starts as the caller's requested item, then is replaced by GetItemResponse with one built from
   * the server's item data.
   */
  protected Debit$BillingItem billingItem;

  /**
   * Copied from the requested billing item so it survives when GetItemResponse replaces that item.
   */
  protected int quantity;

  /**
   * Sent as the transaction's "comment" in createTransaction; nothing else in this flow reads it.
   */
  protected String transactionId;

  CreateTransactionFlow(Debit$OnProcessTransactionWithDialogComplete listener) {
    this.listener = listener;

    bankStatusHandler = new BankInventoryResponse(this);
    itemHandler = new GetItemResponse(this);
    balanceHandler = new CreateBalanceListener(this);
    dialogCallback = new CreateDialogCallback(this);
    bankUiCallback = new CreateBankUiCallback(this);
    createResponse = new CreateTransactionResponse(this);
    transactionHandler = new TransactionForwardListener(this);
  }

  public final Debit$OnProcessTransactionWithDialogComplete getListener() {
    return this.listener;
  }

  public final void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public final void setBillingItem(Debit$BillingItem item) {
    this.billingItem = item;
  }

  public final void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public final BankInventoryResponse getBankStatusHandler() {
    return this.bankStatusHandler;
  }

  public final GetItemResponse getItemHandler() {
    return this.itemHandler;
  }

  public final CreateBalanceListener getBalanceHandler() {
    return this.balanceHandler;
  }

  public final CreateDialogCallback getDialogCallback() {
    return this.dialogCallback;
  }

  public final CreateBankUiCallback getBankUiCallback() {
    return this.bankUiCallback;
  }

  public final TransactionForwardListener getTransactionHandler() {
    return this.transactionHandler;
  }

  public final Debit$BillingItem getBillingItem() {
    return this.billingItem;
  }

  public final int getQuantity() {
    return this.quantity;
  }

  /**
   * Builds {"transaction": {"items": [{"item": {"id": id}, "quantity": n}], "comment":
   * transactionId, "state": "authorized"}} and sends it as bankdebit.create.
   */
  protected final void createTransaction() {
    try {
      RequestSender sender = ApiClientFactory.createApiClient(false);
      JSONObject requestJson = new JSONObject();
      JSONObject itemJson = new JSONObject();
      itemJson.put("id", billingItem.getItem().getId());
      JSONObject detailJson = new JSONObject();
      detailJson.put("item", itemJson);
      detailJson.put("quantity", billingItem.getQuantity());
      JSONArray detailArray = new JSONArray();
      detailArray.put(detailJson);
      JSONObject stateJson = new JSONObject();
      stateJson.put("items", detailArray);
      // If transactionId is null, JSONObject.put leaves the "comment" key out.
      stateJson.put("comment", transactionId);
      stateJson.put("state", "authorized");
      requestJson.put("transaction", stateJson);
      sender.send("bankdebit.create", requestJson, createResponse);
    } catch (JSONException e) {
      // Errors here skip CreateTransactionResponse, so they are not logged.
      listener.onError(new Error(ErrorMap.BAD_REQUEST, e));
    } catch (SDKException e) {
      listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
    }
  }
}
