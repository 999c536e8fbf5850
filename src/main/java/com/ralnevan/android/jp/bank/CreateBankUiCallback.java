/*
 * Button handler for the insufficient-balance dialog of the create flow; positive opens the bank
 * UI with the stored dismissal handler, and negative reports a cancel.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.ChoiceCallback;
import com.ralnevan.android.social.common.Service;

public final class CreateBankUiCallback implements ChoiceCallback {

  protected CreateTransactionFlow owner;

  /**
   * Assigned by CreateBalanceListener right before the dialog is shown, and null until then.
   */
  protected Service.OnDialogComplete dialogComplete;

  public CreateBankUiCallback(CreateTransactionFlow owner) {
    this.owner = owner;
  }

  @Override
  public final void onPositive() {
    Service.showBankUi(dialogComplete);
  }

  @Override
  public final void onNegative() {
    owner.getListener().onCancel();
  }

  public final void setDialogComplete(Service.OnDialogComplete dc) {
    dialogComplete = dc;
  }
}
