/*
 * Relays a jp entry listing to the kr callback, building a new list in which each jp entry becomes
 * a kr entry; errors pass through unchanged.
 */
package com.ralnevan.android.social.kr;

import java.util.ArrayList;

final class Textdata$GetEntriesCallback
  implements com.ralnevan.android.social.jp.Textdata.OnGetEntriesComplete
{
  final Textdata$OnGetEntriesComplete originalCallback;
  Textdata$OnGetEntriesComplete callback;

  Textdata$GetEntriesCallback(Textdata$OnGetEntriesComplete cb) {
    this.originalCallback = cb; this.callback = this.originalCallback; }

  @Override
  public final void onSuccess(ArrayList entries) { ArrayList krEntries = new ArrayList();
    // Every element must be a jp TextdataEntry, or the cast throws ClassCastException before the
    // callback is reached; the new list keeps the input order.
    for (Object item : entries) { com.ralnevan.android.social.jp.Textdata.TextdataEntry jpEntry = (com.ralnevan.android.social.jp.Textdata.TextdataEntry)item;
      krEntries.add(Textdata.convertEntry(jpEntry));
    }

    this.callback.onSuccess(krEntries);
  }

  @Override
  public final void onError(com.ralnevan.android.Error error)
  {
    this.callback.onError(error);
  }
}
