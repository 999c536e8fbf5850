/*
 * Relays a jp delete result to the kr update-style callback; success carries no data, so success
 * and error both pass straight through without conversion.
 */
package com.ralnevan.android.social.kr;

final class Textdata$DeleteEntryCallback
  implements com.ralnevan.android.social.jp.Textdata.OnUpdateEntryComplete
{
  final Textdata$OnUpdateEntryComplete originalCallback;
  Textdata$OnUpdateEntryComplete callback;

  Textdata$DeleteEntryCallback(Textdata$OnUpdateEntryComplete cb) {
    this.originalCallback = cb; this.callback = this.originalCallback; }

  @Override
  public final void onSuccess() { this.callback.onSuccess(); }

  @Override
  public final void onError(com.ralnevan.android.Error error)
  {
    this.callback.onError(error);
  }
}
