/*
 * Callback contract for Account.getBalance: the balance as an int, or an Error.
 */
package com.ralnevan.android.bank;

public interface Account$OnGetBalanceComplete {
  void onSuccess(int balance);

  void onError(com.ralnevan.android.Error error);
}
