/*
 * Looks up one item by the given string through BankInventoryApi, only in the Japan and Korea
 * regions. Elsewhere neither the API nor the callback is called.
 */
package com.ralnevan.android.bank;

import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.bank.BankInventoryApi;

/**
 * The public entry class for bank.inventory API
 *
 * @class com.ralnevan.android.bank.Inventory
 */
public final class Inventory {
  
  public static void getItem(String item, final Inventory$OnGetItemComplete complete) {
    if (Platform.isJapanRegion())
      BankInventoryApi.getItem(item, complete);
    else if (Platform.isKoreaRegion())
      BankInventoryApi.getItem(item, complete);
  }
}
