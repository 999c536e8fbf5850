package jp.co.talrovo.kineticlib;

import com.ralnevan.android.Error;
import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.bank.Debit$OnProcessTransactionWithDialogComplete;
import com.ralnevan.android.bank.Debit$Transaction;

/**
 * Posted by continueDebitTransaction for the native side's ralnevan_func_continue_debit_transaction: goes
 * on with the platform bank's transaction.
 */
class UrlCallbackTask implements Runnable {
    final KineticEngine engine;
    private final String transaction;

    UrlCallbackTask(KineticEngine engine, String transaction) {
        this.engine = engine;
        this.transaction = transaction;
    }

    @Override
    public void run() {
        final KineticBridge bridge = this.engine.activity.bridge;
        Debit.continueTransaction(this.transaction, new Debit$OnProcessTransactionWithDialogComplete() {
            @Override
            public void onSuccess(Debit$Transaction transaction) {
                bridge.onDebitContinued();
            }

            @Override
            public void onError(Error error) {
                bridge.onDebitError(error.getCode(), error.getDescription());
            }

            @Override
            public void onCancel() {
                bridge.onDebitCancelled();
            }
        });
    }
}
