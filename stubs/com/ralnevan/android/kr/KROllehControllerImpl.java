/*
 * Stand-in for the Olleh billing implementation (not in the tree; KROllehController loads it by
 * name). There is no Olleh store here: each purchase ends unpaid with a purchase-failed error.
 */
package com.ralnevan.android.kr;

import android.app.Activity;

import com.ralnevan.android.Error;
import com.ralnevan.android.utils.ErrorMap;

public final class KROllehControllerImpl {
    private static final KROllehControllerImpl instance = new KROllehControllerImpl();

    public static KROllehControllerImpl getInstance() {
        return instance;
    }

    public void initialize(Activity activity) {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void purchaseItem(String productId, String title, String type, String productKind,
            KROllehController.OnPurchaseComplete callback) {
        if (callback != null) {
            callback.onError(new Error(ErrorMap.BANK_ERROR_PURCHASE_FAIL));
        }
    }
}
