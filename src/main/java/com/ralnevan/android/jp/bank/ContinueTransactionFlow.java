/*
 * Holds the state and handlers for finishing an existing bank debit transaction. The chain runs
 * from the bank status reply (BankStatusResponse) to the open-transaction fetch
 * (GetTransactionListener) and the balance check (BalanceCheckListener). It then shows a
 * confirmation dialog whose positive button calls continueTransaction, and
 * ContinueTransactionResponse turns the reply into the listener's success. Every handler is
 * created once in the constructor and keeps a reference back to this object. The transaction id
 * must be set before the status response arrives, and GetTransactionListener fills in the billing
 * item before the balance check reads it.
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

import org.json.JSONException;
import org.json.JSONObject;

public final class ContinueTransactionFlow {
  /**
   * Receives the outcome of the flow: success with the updated transaction, an error, or a cancel.
   */
  protected Debit$OnProcessTransactionWithDialogComplete listener;

  protected BankStatusResponse bankStatusHandler;

  protected GetTransactionListener transactionHandler;

  protected BalanceCheckListener balanceHandler;

  protected ContinueDialogCallback dialogCallback;

  protected ContinueBankUiCallback bankUiCallback;

  protected ContinueTransactionResponse continueResponse;

  protected String transactionId;

  /**
   * Set from the fetched transaction's only item; the balance check multiplies its price by its
   * quantity.
   */
  protected Debit$BillingItem billingItem;

  ContinueTransactionFlow(Debit$OnProcessTransactionWithDialogComplete listener) {
    this.listener = listener;

    bankStatusHandler = new BankStatusResponse(this);
    transactionHandler = new GetTransactionListener(this);
    balanceHandler = new BalanceCheckListener(this);
    dialogCallback = new ContinueDialogCallback(this);
    bankUiCallback = new ContinueBankUiCallback(this);
    continueResponse = new ContinueTransactionResponse(this);
  }

  public final Debit$OnProcessTransactionWithDialogComplete getListener() {
    return this.listener;
  }

  public final void setBillingItem(Debit$BillingItem item) {
    this.billingItem = item;
  }

  public final void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public final BankStatusResponse getBankStatusHandler() {
    return this.bankStatusHandler;
  }

  public final BalanceCheckListener getBalanceHandler() {
    return this.balanceHandler;
  }

  public final ContinueDialogCallback getDialogCallback() {
    return this.dialogCallback;
  }

  public final ContinueBankUiCallback getBankUiCallback() {
    return this.bankUiCallback;
  }

  public final GetTransactionListener getTransactionHandler() {
    return this.transactionHandler;
  }

  public final String getTransactionId() {
    return this.transactionId;
  }

  public final Debit$BillingItem getBillingItem() {
    return this.billingItem;
  }

  /**
   * Moves the transaction to state "authorized" with a request shaped like {"transactionId": id,
   * "transaction": {"state": "authorized"}}.
   */
  protected final void continueTransaction() {
    try {
      RequestSender sender = ApiClientFactory.createApiClient(false);
      JSONObject requestJson = new JSONObject();
      requestJson.put("transactionId", transactionId);
      JSONObject stateJson = new JSONObject();
      stateJson.put("state", "authorized");
      requestJson.put("transaction", stateJson);
      sender.send("bankdebit.update", requestJson, this.continueResponse);
    } catch (JSONException e) {
      // Build and client failures go to the listener directly, bypassing
      // ContinueTransactionResponse and its logging.
      listener.onError(new Error(ErrorMap.BAD_REQUEST, e));
    } catch (SDKException e) {
      listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
    }
  }
}
