/*
 * One-method loader that starts a balance fetch and reports to the given callback.
 */
package com.ralnevan.android.jp;

public abstract interface BalanceFactory$BalanceLoader
{
  public abstract void load(BalanceFactory$OnGetBalanceComplete complete);
}
