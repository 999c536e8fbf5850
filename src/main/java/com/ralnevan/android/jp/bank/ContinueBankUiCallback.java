/*
 * Button handler for the insufficient-balance dialog in the continue flow; the positive button
 * opens the bank UI and the negative one cancels the purchase.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.ChoiceCallback;
import com.ralnevan.android.social.common.Service;

public final class ContinueBankUiCallback implements ChoiceCallback {

  protected ContinueTransactionFlow owner;

  /**
   * Set by BalanceCheckListener before the dialog is shown. It is handed to Service.showBankUi and
   * ends the flow as a cancel when that UI closes.
   */
  protected Service.OnDialogComplete dialogComplete;

  public ContinueBankUiCallback(ContinueTransactionFlow owner) {
    this.owner = owner;
  }

  @Override
  public final void onPositive() {
    Service.showBankUi(this.dialogComplete);
  }

  public final void setDialogComplete(Service.OnDialogComplete dc) {
    dialogComplete = dc;
  }

  @Override
  public final void onNegative() {
    owner.getListener().onCancel();
  }
}
