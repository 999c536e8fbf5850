/*
 * Adapts a jp create-entry result to the kr callback: the jp entry is converted to a kr entry
 * before onSuccess, and errors pass through unchanged.
 */
package com.ralnevan.android.social.kr;

final class Textdata$CreateEntryCallback
  implements com.ralnevan.android.social.jp.Textdata.OnCreateEntryComplete
{
  final Textdata$OnCreateEntryComplete originalCallback;
  Textdata$OnCreateEntryComplete callback;

  Textdata$CreateEntryCallback(Textdata$OnCreateEntryComplete cb) {
    // Both fields start as the same callback, and only callback is used when relaying.
    this.originalCallback = cb; this.callback = this.originalCallback; }

  @Override
  public final void onSuccess(com.ralnevan.android.social.jp.Textdata.TextdataEntry jpEntry) {
    this.callback.onSuccess(Textdata.convertEntry(jpEntry));
  }

  @Override
  public final void onError(com.ralnevan.android.Error error)
  {
    this.callback.onError(error);
  }
}
