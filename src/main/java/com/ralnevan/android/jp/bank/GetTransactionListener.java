/*
 * Checks the open transaction fetched in the continue flow, then starts the balance check with
 * that transaction's item.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.bank.Debit$BillingItem;
import com.ralnevan.android.bank.Debit$OnProcessTransactionComplete;
import com.ralnevan.android.bank.Debit$Transaction;
import com.ralnevan.android.Error;
import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.jp.BalanceFactory;
import com.ralnevan.android.utils.Logger;

public final class GetTransactionListener implements Debit$OnProcessTransactionComplete {

  protected ContinueTransactionFlow owner;

  GetTransactionListener(ContinueTransactionFlow owner) {
    this.owner = owner;
  }

  @Override
  public final void onError(Error error) {
    Logger.e("JPDebit",
        "getTransaction - request failure: " + error.getCode() + error.getDescription());
    owner.getListener().onError(error);
  }

  @Override
  public final void onSuccess(Debit$Transaction result) {
    Logger.debug("JPDebit", "getTransaction - response from server:" + result);
    // Only a transaction still in state "new" may be continued; any other state gives a 409 that
    // names the actual state.
    if (!result.getState().equals("new")) {
      owner.getListener().onError(
          new Error(409,
              "Transaction State should be \"new\" and was " + result
                  .getState()));
    } else //objectが条件に合っている
    {
      // Exactly one item is allowed, so zero or several items give a 400 error.
      if (result.getItems().size() != 1) {//それなりにエラーで返す

        owner.getListener().onError(new Error(400,
            "Invalid Transaction. only one item can be bought per transaction"));
      } else {
        // Stored before the balance load because BalanceCheckListener prices the purchase from
        // this item.
        owner.setBillingItem((Debit$BillingItem) result.getItems().get(0));

        BalanceFactory.forCaller(this).load(owner.getBalanceHandler());
      }
    }
  }
}
