/*
 * Callback for a balance fetch: a parsed Balance, or an Error.
 */
package com.ralnevan.android.jp;

public abstract interface BalanceFactory$OnGetBalanceComplete
{
  public abstract void onSuccess(BalanceFactory$Balance balance);

  public abstract void onError(com.ralnevan.android.Error error);
}
