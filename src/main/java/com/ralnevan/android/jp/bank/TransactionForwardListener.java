/*
 * Final step of the create flow; it receives the newly created transaction fetched by
 * CreateTransactionResponse and passes it, or the error, to the flow's listener unchanged.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.bank.Debit$OnProcessTransactionComplete;
import com.ralnevan.android.bank.Debit$Transaction;
import com.ralnevan.android.Error;
import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.utils.Logger;

public final class TransactionForwardListener implements Debit$OnProcessTransactionComplete {

  protected CreateTransactionFlow owner;

  TransactionForwardListener(CreateTransactionFlow owner) {
    this.owner = owner;
  }

  @Override
  public final void onError(Error error) {
    Logger.e("JPDebit", "getTransaction - request failure: " + error.getCode() + error.getDescription());
    owner.getListener().onError(error);
  }

  @Override
  public final void onSuccess(Debit$Transaction result) {
    Logger.debug("JPDebit", "getTransaction - response from server:" + result);
    // No state or item-count check is made here, unlike GetTransactionListener in the continue
    // flow.
    owner.getListener().onSuccess(result);
  }
}
