/*
 * Button handler for the purchase confirmation in the continue flow; confirming sends the
 * bankdebit.update request through ContinueTransactionFlow, and declining reports a cancel.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.ChoiceCallback;

public final class ContinueDialogCallback implements ChoiceCallback {

  protected ContinueTransactionFlow owner;

  public ContinueDialogCallback(ContinueTransactionFlow owner) {
    this.owner = owner;
  }

  @Override
  public final void onPositive() {
    owner.continueTransaction();
  }

  @Override
  public final void onNegative() {
    owner.getListener().onCancel();
  }
}
