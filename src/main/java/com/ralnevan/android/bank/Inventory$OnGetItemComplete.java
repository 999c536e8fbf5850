/*
 * Callback for Inventory.getItem: an ItemData on success, or an Error.
 */
package com.ralnevan.android.bank;

public interface Inventory$OnGetItemComplete {
  void onSuccess(ItemData item);

  void onError(com.ralnevan.android.Error error);
}
