/*
 * Callback for Debit calls that end with a transaction or an Error.
 */
package com.ralnevan.android.bank;

public interface Debit$OnProcessTransactionComplete {
  void onSuccess(Debit$Transaction transaction);

  void onError(com.ralnevan.android.Error error);
}
