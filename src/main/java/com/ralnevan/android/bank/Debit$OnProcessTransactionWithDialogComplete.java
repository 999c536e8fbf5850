/*
 * Transaction callback with a third outcome, onCancel, besides success and Error.
 */
package com.ralnevan.android.bank;

public interface Debit$OnProcessTransactionWithDialogComplete {
  void onSuccess(Debit$Transaction transaction);

  void onError(com.ralnevan.android.Error error);

  void onCancel();
}
