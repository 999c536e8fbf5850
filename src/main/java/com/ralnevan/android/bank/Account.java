/*
 * Exposes one static balance query. It asks BalanceFactory for a loader, passing a new Account as
 * the caller so that the caller check in forCaller accepts it, then forwards the result to the
 * given callback. On success only the balance field is handed on, while limitation and state are
 * only logged. Errors are logged and passed through unchanged.
 */
package com.ralnevan.android.bank;

import com.ralnevan.android.jp.BalanceFactory;
import com.ralnevan.android.jp.BalanceFactory$Balance;
import com.ralnevan.android.jp.BalanceFactory$OnGetBalanceComplete;
import com.ralnevan.android.utils.Logger;

/**
 * The public entry class for bank.account API
 *
 * @class com.ralnevan.android.bank.Account
 */
public final class Account {

  public static void getBalance(final Account$OnGetBalanceComplete complete) {
    BalanceFactory.forCaller(new Account()).load(new BalanceFactory$OnGetBalanceComplete() {
      @Override
      public final void onSuccess(BalanceFactory$Balance balance) {
        Logger.debug("Account", "getBalance is successed! balance="+balance.balance+", limitation="+balance.limitation+", state="+balance.state);
        complete.onSuccess(balance.balance);
      }

      @Override
      public final void onError(com.ralnevan.android.Error error) {
        Logger.error("Account", "getBalance error:"+error.toString());
        complete.onError(error);
      }
    });
  }
}
