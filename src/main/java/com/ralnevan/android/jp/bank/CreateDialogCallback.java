/*
 * Confirmation dialog handler in the create flow; accepting sends bankdebit.create via
 * CreateTransactionFlow, and declining reports a cancel to its listener.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.ChoiceCallback;

public final class CreateDialogCallback implements ChoiceCallback {

  protected CreateTransactionFlow owner;

  public CreateDialogCallback(CreateTransactionFlow owner) {
    this.owner = owner;
  }

  @Override
  public final void onPositive() {
    owner.createTransaction();
  }

  @Override
  public final void onNegative() {
    owner.getListener().onCancel();
  }
}
