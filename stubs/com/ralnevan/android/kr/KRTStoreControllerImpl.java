/*
 * Stand-in for the T Store billing implementation (not in the tree; KRTStoreController loads it by
 * name). There is no T Store here: each purchase ends unpaid with a purchase-failed error.
 */
package com.ralnevan.android.kr;

import android.app.Activity;

import com.ralnevan.android.Error;
import com.ralnevan.android.utils.ErrorMap;

public final class KRTStoreControllerImpl {
    private static final KRTStoreControllerImpl instance = new KRTStoreControllerImpl();

    public static KRTStoreControllerImpl getInstance() {
        return instance;
    }

    public void initialize(Activity activity) {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void purchaseItem(String itemId, String itemName, String itemType, String thumbnailUrl, String iapParameter, int productDbIndex,
            KRTStoreController.OnPurchaseComplete callback) {
        if (callback != null) {
            callback.onError(new Error(ErrorMap.BANK_ERROR_PURCHASE_FAIL));
        }
    }
}
