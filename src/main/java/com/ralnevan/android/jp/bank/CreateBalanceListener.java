/*
 * Decides what follows the balance lookup when a new transaction is being created. A balance not
 * in the "enabled" state brings up the purchase-restricted alert and a 409 error. An enabled
 * balance smaller than price times quantity shows the insufficient-funds dialog wired to
 * CreateBankUiCallback. A sufficient balance shows the purchase confirmation handled by
 * CreateDialogCallback, whose positive button creates the transaction. The billing item comes from
 * CreateTransactionFlow, where GetItemResponse stores it just before starting the balance load.
 */
package com.ralnevan.android.jp.bank;

import com.ralnevan.android.jp.BalanceFactory$Balance;
import com.ralnevan.android.jp.BalanceFactory$OnGetBalanceComplete;
import com.ralnevan.android.bank.Debit$BillingItem;
import com.ralnevan.android.DialogManager;
import com.ralnevan.android.Error;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.jp.BalanceFactory;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.StringUtils;

public final class CreateBalanceListener implements BalanceFactory$OnGetBalanceComplete {

  protected CreateTransactionFlow owner;

  public CreateBalanceListener(CreateTransactionFlow owner) {
    this.owner = owner;
  }

  @Override
  public final void onError(Error error) {
    owner.getListener().onError(error);
  }

  @Override
  public final void onSuccess(BalanceFactory$Balance result) {
    // Only the exact string "enabled" lets the purchase proceed.
    if (!result.state.equals("enabled")) {//エラーとしておく
      //残高が enabled でない
      try {
        String title = StringUtils.localize("購入制限");
        String message = StringUtils.localize("購入制限のため購入する事ができません");
        String close = StringUtils.localize("閉じる");
        DialogManager.getInstance().showAlertDialog(title, message, close, null);
        // The 409 is reported at once, while the alert may still be on screen.
        owner.getListener().onError(new Error(409, "User's balance is restricted"));
      } catch (SDKException e) {
        Logger.e("JPDebit", "could not execute showBalanceStateWarning()", e);
        // Same 409 error as when the alert is shown, so callers see one result whether or not it
        // appeared.
        owner.getListener().onError(new Error(409, "User's balance is restricted"));
      }
    } else {
      Debit$BillingItem item = owner.getBillingItem();
      // The item data comes from the bankinventory.get reply, so the price here is the one the
      // server returned.
      int price = item.getItem().getPrice();
      int quantity = item.getQuantity();
      // e.g. price 50 and quantity 4 give a total of 200; a balance of 199 takes the insufficient
      // branch, and 200 or more goes on to confirmation.
      int total = price * quantity;

      if (result.balance < total) {//残高が足りない.
        try {
          // Called when the bank UI opened from this dialog closes; the flow ends as cancelled and
          // the balance is not checked again.
          Service.OnDialogComplete close = new Service.OnDialogComplete() {
            @Override
            public void onDismiss() {
              owner.getListener().onCancel();
            }
          };
          String title = StringUtils.localize("購入");
          String message = LoginController.getInstance().getCurrencyName() + StringUtils.localize("が足りないため購入する事ができません");
          String ok = StringUtils.localize("購入ページへ");
          String cancel = StringUtils.localize("閉じる");

          CreateBankUiCallback callback = owner.getBankUiCallback();
          // Must be set before showConfirmDialog so that the positive button has a handler to pass
          // to Service.showBankUi.
          callback.setDialogComplete(close);

          DialogManager.getInstance().showConfirmDialog(title, message, ok, cancel, callback);
        } catch (SDKException e) {
          Logger.e("JPDebit", "could not execute showNotEnoughBalanceWarning()", e);
          // A dialog that cannot be shown ends the flow as a cancel.
          owner.getListener().onCancel();
        }
      } else {//残高が足りる
        try {
          String title = StringUtils.localize("アイテム購入確認");
          String curr = LoginController.getInstance().getCurrencyUnit();
          String itemName = item.getItem().getName();

          // The current balance is shown next to the total, both followed by the currency unit.
          String message = String
              .format(StringUtils.localize("「%1$s」%2$d個を%3$d %4$sで購入します。\n現在の残高：%5$d %6$s"),
                  itemName, quantity, total, curr,
                  result.balance, curr);
          String ok = StringUtils.localize("購入");
          String cancel = StringUtils.localize("キャンセル");

          DialogManager.getInstance().showConfirmDialog(title, message, ok, cancel, owner.getDialogCallback());
        } catch (SDKException e) {
          Logger.e("JPDebit", "could not show ItemPurchaseConfirmation dialog.", e);
          // Falls back to the negative-button path, which reports a cancel to the listener.
          owner.getDialogCallback().onNegative();
        }
      }
    }
  }
}
