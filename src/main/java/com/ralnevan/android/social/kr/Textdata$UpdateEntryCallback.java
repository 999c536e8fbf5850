/*
 * Relays a jp update result to the kr callback; success carries no entry, so success and error are
 * both forwarded as is.
 */
package com.ralnevan.android.social.kr;

final class Textdata$UpdateEntryCallback
  implements com.ralnevan.android.social.jp.Textdata.OnUpdateEntryComplete
{
  final Textdata$OnUpdateEntryComplete originalCallback;
  Textdata$OnUpdateEntryComplete callback;

  Textdata$UpdateEntryCallback(Textdata$OnUpdateEntryComplete cb) {
    this.originalCallback = cb; this.callback = this.originalCallback; }

  @Override
  public final void onSuccess() { this.callback.onSuccess(); }

  @Override
  public final void onError(com.ralnevan.android.Error error)
  {
    this.callback.onError(error);
  }
}
